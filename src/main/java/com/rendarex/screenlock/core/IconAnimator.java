/*
 * Animates the progress arc around the unblock icon during a hold. After a 200 ms wait on a
 * TaskRunner, growAnimator fades the arc in and fills it. A press or release cancels the wait and
 * hands a started fill to shrinkAnimator, which drains the arc from its current value and fades it
 * out. placeIcon centres the arc on the icon and turns it away from nearby screen edges.
 */
package com.rendarex.screenlock.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import com.rendarex.screenlock.core.task.DelayedTask;
import com.rendarex.screenlock.core.task.TaskController;
import com.rendarex.screenlock.core.task.TaskRunner;
import com.github.lzyzsd.circleprogress.ArcProgress;

public class IconAnimator {
    private TaskController taskController;
    private DelayedTask delayedTask;
    /**
     * Set on cancel so that the end callback Android still fires afterwards skips the fade-out;
     * shrinkAnimator's end fades the arc instead.
     */
    private boolean animationCancelled;
    private long duration;
    private ArcProgress icon;
    private ObjectAnimator growAnimator;
    private ObjectAnimator shrinkAnimator;

    private AnimatorListenerAdapter fadeListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!animationCancelled) {
                fadeOut();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animationCancelled = true;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animationCancelled= false;
            fadeIn();
        }
    };

    private AnimatorListenerAdapter collapseListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            fadeOut();
        }
    };


    public IconAnimator(ArcProgress icon) {
        this.icon = icon;
        icon.setAlpha(0);
        growAnimator = ObjectAnimator.ofInt(icon, "progress", 20, 100);
        growAnimator.addListener(fadeListener);

        shrinkAnimator= ObjectAnimator.ofInt(icon, "progress", 100, 0);
        shrinkAnimator.addListener(collapseListener);
        // Lets Android cancel this drain when another ObjectAnimator on the same arc and property
        // starts.
        shrinkAnimator.setAutoCancel(true);

        taskController = new TaskRunner();

        // This runs on the executor thread, so the start is posted to the arc. The fill takes
        // duration minus the wait, so 3000 gives a 2800 ms fill and the arc is full 3000 ms after
        // scheduling. A duration below 200 would give a negative value, which Android rejects.
        delayedTask = new DelayedTask(() -> icon.post(() -> {
            growAnimator.setDuration(duration - 200);
            growAnimator.start();
        }), 200);
    }

    /**
     * Only a started fill is drained, from its current value at 3 ms per point, so progress 60
     * drains in 180 ms.
     */
    private void shrinkFromCurrent() {
        if (growAnimator.isStarted()) {
            growAnimator.cancel();
            int progress = (int) growAnimator.getAnimatedValue();
            shrinkAnimator.setIntValues(progress, 0);
            shrinkAnimator.setDuration(progress * 3);
            shrinkAnimator.start();
        }
    }


    private void fadeIn() {
        icon.animate().setDuration(100).alpha(1.f);
    }

    private void fadeOut() {
        icon.animate().setDuration(100).alpha(0.f);
    }

    /**
     * TaskRunner.schedule ignores a task that still holds a future, so cancelling first is what
     * lets the task start again.
     */
    public void restartDelay() {
        taskController.cancel(delayedTask);
        taskController.schedule(delayedTask);
    }

    public void placeIcon(int posX, int posY, int iconWidth, int iconHeight, int screenWidth, int screenHeight) {
        // Centres the arc on the icon: posX 100, a 60 px icon and a 200 px arc give x = 100 - 100
        // + 30 = 30.
        icon.setX(posX - icon.getWidth() / 2.f + iconWidth / 2.f);
        icon.setY(posY - icon.getHeight() / 2.f + iconHeight / 2.f);

        // Turn the progress arc away from the screen edges the icon is close to
        int threshold = DisplayUtils.getInstance().dpToPx(26);
        // Each flag marks the arc overhanging that edge; left and right also need the overhang to
        // exceed the 26 dp threshold.
        boolean top = posY < icon.getHeight() / 2.f - iconHeight / 2.f;
        boolean bottom = posY > screenHeight - icon.getHeight() / 2.f - iconHeight / 2.f;
        boolean left = posX < icon.getWidth() / 2.f - iconWidth / 2.f - threshold;
        boolean right = posX > screenWidth - icon.getWidth() / 2.f - iconWidth / 2.f + threshold;

        // Top wins over left and right, and bottom alone keeps 0; corners are overridden below
        // with diagonals.
        if (top) {
            icon.setRotation(180);
        } else if (left) {
            icon.setRotation(90);
        } else if (right) {
            icon.setRotation(-90);
        } else {
            icon.setRotation(0);
        }


        if (top && right)
            icon.setRotation(225f);
        else if (top && left)
            icon.setRotation(135f);
        else if (bottom && right)
            icon.setRotation(-45f);
        else if (bottom && left)
            icon.setRotation(45f);

    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void onPressed() {
        taskController.cancel(delayedTask);
        shrinkFromCurrent();
    }

    public void onReleased() {
        taskController.cancel(delayedTask);
        shrinkFromCurrent();
    }


    public void resetAlpha() {
        icon.setAlpha(0);
    }
}
