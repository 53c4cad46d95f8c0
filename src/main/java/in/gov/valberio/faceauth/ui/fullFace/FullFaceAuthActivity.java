package in.gov.valberio.faceauth.ui.fullFace;

import android.view.View;

import in.gov.valberio.faceauth.ui.main.FaceAuthActivity;

import java.util.HashMap;

/**
 * FullFaceAuth
 *
 * <p>Full Face Authentication Activity extended from FaceAuthActivity
 */
public final class FullFaceAuthActivity extends FaceAuthActivity {
  public HashMap cachedViews;

  /* Looks up a view by id, caching the result. */
  @Override
  public View findCachedView(int id) {
    // The map is created lazily on the first lookup.
    if (this.cachedViews == null) {
      this.cachedViews = new HashMap();
    }

    View view;
    // A null result is stored but still reads as a miss, so absent ids are looked up again on
    // every call.
    if ((view = (View) this.cachedViews.get(id)) == null) {
      view = this.findViewById(id);
      this.cachedViews.put(id, view);
    }
    return view;
  }
}
