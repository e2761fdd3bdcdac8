/*
 * Home screen fragment that binds fragment_home to HomeFragmentViewModel and copies a stored
 * notification preference into it. It also forwards permission results to callbacks held by an
 * injected PermissionManager. The fragment's own view model is scoped through FragmentHolder and
 * OwnerViewModelStore, and MainActivityViewModel is scoped to the hosting activity. While resumed,
 * a receiver listens for the update action and rereads the preference; onPause unregisters it.
 * permissionManager and appStore are left unset for injection, and each read stops with a throw if
 * one is still null.
 */
package com.rendarex.screenlock.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.ui.MainActivityViewModel;

import databinding.FragmentHomeBinding;

import observer.StatusObserver;

import permission.PermissionManager;

import q7.e_2;

import r5.f_2;

import store.AppStore;
import store.PrefKeys;

import x0.u_2;
import x0.v_2;

import z0.j_2;

public final class HomeFragment extends Hilt_HomeFragment {
    public PermissionManager permissionManager;
    public AppStore appStore;
    public final i7.b_2 viewModel;
    public final i7.b_2 mainViewModel;
    public FragmentHomeBinding binding;
    public final BroadcastReceiver notificationUpdateReceiver;


    public HomeFragment() {
        super();
        FragmentHolder holder = new FragmentHolder(this);
        // The store comes from FragmentHolder through OwnerViewModelStore, so this model belongs
        // to the fragment itself.
        this.viewModel = v_2.a(this,
                e_2.a(HomeFragmentViewModel.class),
                new OwnerViewModelStore(holder), null);
        // Both the store and the default factory come from the hosting activity, so the model is
        // shared at activity scope.
        this.mainViewModel = v_2.a(this,
                e_2.a(MainActivityViewModel.class),
                new ActivityViewModelStoreOwner(this), new ActivityDefaultFactory(this));

        this.notificationUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                f_2.h(context, "context");
                // A null intent gives a null action, which fails the comparison, so only the
                // update action triggers a refresh.
                String action = intent == null ? null : intent.getAction();
                if (f_2.c(action, "com.rendarex.screenlock.UPDATE_ACTION")) {
                    refreshNotificationState();
                }
            }
        };
    }

    public static final int defaultIndex = 0;

    // Pushes the stored notification preference into the view model.
    public final void refreshNotificationState() {
        HomeFragmentViewModel model = getViewModel();
        Object value = getAppStore().getValue(PrefKeys.NOTIFICATION);
        f_2.g(value, "appStore.getValue(PrefKeys.NOTIFICATION)");
        // The cast assumes the store holds a Boolean for this key; any other type throws
        // ClassCastException.
        boolean enabled = (Boolean) value;
        model.notificationEnabled.h(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionManager manager = this.permissionManager;
        if (manager == null) {
            f_2.m("permissionManager");
            throw null;
        }
        // Its result is unused, but it throws if the fragment is detached, before any callback
        // runs.
        requireContext();
        // Request codes with no registered callback are ignored.
        PermissionManager.Callback callback = manager.callbacks.get(requestCode);
        if (callback != null) {
            // 0 reports the permission as granted, -1 as denied
            switch (requestCode) {
                // The outcome is queried again from the manager, and resultCode is ignored. For
                // example, code 1000 with overlay access now granted reports the overlay
                // permission with result 0.
                case 1000:
                    int overlayResult = manager.isGranted("com.rendarex.OVERLAY_PERMISSION") ? 0 : -1;
                    callback.onResult(new String[]{"com.rendarex.OVERLAY_PERMISSION"},
                            new int[]{overlayResult});
                    break;
                case 1001:
                    int accessibilityResult = manager.isGranted("com.rendarex.ACCESSIBILITY_PERMISSION") ? 0 : -1;
                    callback.onResult(new String[]{"com.rendarex.ACCESSIBILITY_PERMISSION"},
                            new int[]{accessibilityResult});
                    break;
                default:
                    // Do nothing
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        f_2.h(inflater, "inflater");
        t0.d_2 finalComponent = t0.f_2.a;

        FragmentHomeBinding b = (FragmentHomeBinding)
                ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home, container,
                        false, null);
        this.binding = b;
        if (b != null) {
            b.setViewModel(this.getViewModel());
        }
        if (this.binding != null) {
            ViewDataBinding bind = this.binding;
            j_2 owner = getViewLifecycleOwner();
            if (owner instanceof Fragment) {
                Log.w("DataBinding", "Setting the fragment as the LifecycleOwner might "
                        + "cause memory leaks because views lives shorter than the Fragment. "
                        + "Consider using Fragment's view lifecycle");
            }
            // Skipped when this owner is already set, so repeated calls do not register bind.l
            // again.
            if (bind.k != owner) {
                j_2 old = bind.k;
                if (old != null) {
                    old.a().b(bind.l);
                }
                bind.k = owner;
                if (owner != null) {
                    if (bind.l == null) {
                        bind.l = new ViewDataBinding.OnStartListener(bind, null);
                    }
                    // Assumes the owner is a u_2; any other owner type throws ClassCastException
                    // here.
                    u_2 reg = (u_2) owner;
                    reg.e();
                    reg.o.a(bind.l);
                }
                t0.j_2[] observers = bind.d;
                int count = bind.d.length;
                for (int index = 0; index < count; ++index) {
                    t0.j_2 listener = observers[index];
                    if (listener != null) {
                        listener.a.b(owner);
                    }
                }
            }
        }

        ViewDataBinding dataBinder = this.binding;
        View view = null;
        // If inflation gave no binding, the fragment has no view.
        return dataBinder != null ? dataBinder.e : view;
    }


    @Override
    public void onDestroyView() {
        O = true;
        // The binding is dropped with the views; onCreateView builds a new one.
        this.binding = null;
    }

    @Override
    public void onPause() {
        O = true;
        d1.a_2 broadcastManager = d1.a_2.a(requireContext());
        f_2.g(broadcastManager, "getInstance(requireContext())");
        // This matches the registration in onResume, so updates are only received while the
        // fragment is resumed.
        broadcastManager.d(notificationUpdateReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        f_2.h(permissions, "permissions");
        PermissionManager manager = this.permissionManager;
        if (manager == null) {
            f_2.m("permissionManager");
            throw null;
        }
        // Results go to the callback unchanged; codes without a callback are dropped.
        PermissionManager.Callback callback = manager.callbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        O = true;
        d1.a_2 broadcastManager = d1.a_2.a(requireContext());
        f_2.g(broadcastManager, "getInstance(requireContext())");
        broadcastManager.b(notificationUpdateReceiver, new IntentFilter("com.rendarex.screenlock.UPDATE_ACTION"));
        // Reading the preference after registering picks up any change that happened while the
        // fragment was paused.
        refreshNotificationState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        f_2.h(view, "view");
        // Tied to the view lifecycle, so observation stops when the view is destroyed.
        getViewModel().statusMessageState.observe(getViewLifecycleOwner(), new StatusObserver(this));
    }

    public final HomeFragmentViewModel getViewModel() {
        return (HomeFragmentViewModel)this.viewModel.getValue();
    }

    public final AppStore getAppStore() {
        AppStore appStore = this.appStore;
        // appStore stays null until injection; a read before that throws instead of returning.
        if (appStore == null) {
            f_2.m("appStore");
            throw null;
        }
        return appStore;
    }


}
