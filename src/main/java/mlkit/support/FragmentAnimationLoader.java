/*
 * Picks and loads the enter or exit animation for a fragment transition. It returns a w_2 built
 * from an Animation or an Animator, or null when none applies. An explicit resource read from the
 * fragment's o0 wins; otherwise a transit code selects a built-in open, fade or close animator. A
 * container with a LayoutTransition suppresses any animation.
 */
package mlkit.support;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.p_2;
import androidx.fragment.app.w_2;

import in.gov.valberio.mellanix.R;

public abstract class FragmentAnimationLoader {

  public FragmentAnimationLoader() {

  }

  public static w_2 loadAnimation(Context context, p_2 fragment, boolean enter, boolean isPop) {
    int transit = 0;
    if(fragment.o0 != null) {
      transit = fragment.o0.h;
    }
    int nextAnim = 0;
    // isPop and enter select one resource field: f for pop enter, g for pop exit, d for enter and
    // e for exit. Each stays 0 when o0 is null.
    if(isPop) {
      if(enter) {
        if(fragment.o0 != null) {
          nextAnim = fragment.o0.f;
        }
      } else if(fragment.o0 != null) {
        nextAnim = fragment.o0.g;
      }
    } else if(enter) {
      if(fragment.o0 != null) {
        nextAnim = fragment.o0.d;
      }
    } else if(fragment.o0 != null) {
      nextAnim = fragment.o0.e;
    }

    fragment.J(0, 0, 0, 0);
    View container = fragment.k0;
    // A leftover visible-removing tag on the container is cleared before any animation is chosen.
    if(container != null && container.getTag(R.id.visible_removing_fragment_view_tag) != null) {
      fragment.k0.setTag(R.id.visible_removing_fragment_view_tag, (Object)null);
    }

    ViewGroup container1 = fragment.k0;
    if(container1 != null && container1.getLayoutTransition() != null) {
      return null;
    } else {
      // The transit code applies only when no explicit resource was set. For example, transit 4099
      // with enter true gives fragment_fade_enter, and any unlisted non-zero code sets -1.
      if(nextAnim == 0 && transit != 0) {
        switch(transit) {
          case 4097:
            if(enter) {
              nextAnim = R.animator.fragment_open_enter;
            } else {
              nextAnim = R.animator.fragment_open_exit;
            }
            break;
          case 4099:
            if(enter) {
              nextAnim = R.animator.fragment_fade_enter;
            } else {
              nextAnim = R.animator.fragment_fade_exit;
            }
            break;
          case 8194:
            if(enter) {
              nextAnim = R.animator.fragment_close_enter;
            } else {
              nextAnim = R.animator.fragment_close_exit;
            }
            break;
          default:
            nextAnim = -1;
        }
      }

      if(nextAnim == 0) {
        return null;
      } else {
        // Only resources of type anim try AnimationUtils first. NotFoundException is rethrown, and
        // other runtime failures fall through to the animator attempt.
        boolean isAnim = "anim".equals(context.getResources().getResourceTypeName(nextAnim));
        boolean successfulLoad = false;
        if(isAnim) {
          try {
            Animation animatorInflater = AnimationUtils.loadAnimation(context, nextAnim);
            if(animatorInflater != null) {
              return new w_2(animatorInflater);
            }

            // Reached when AnimationUtils returned null; this skips the animator attempt and ends
            // in null.
            successfulLoad = true;
          } catch (Resources.NotFoundException runtimeException) {
            throw runtimeException;
          } catch (RuntimeException runtimeException) {
          }
        }

        if(!successfulLoad) {
          try {
            Animator animatorInflater = AnimatorInflater.loadAnimator(context, nextAnim);
            if(animatorInflater != null) {
              return new w_2(animatorInflater);
            }
          } catch (RuntimeException runtimeException) {
            // An animator failure is rethrown for anim resources. For other types, the
            // view-animation loader gets a final try.
            if(isAnim) {
              throw runtimeException;
            }

            Animation animatorInflater = AnimationUtils.loadAnimation(context, nextAnim);
            if(animatorInflater != null) {
              return new w_2(animatorInflater);
            }
          }
        }

        return null;
      }
    }
  }
}
