package garlera.applications.allmakers;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for PlanMaker's OpenGL layer: the OpenGL renderer is not rebuilt here.
 * It never becomes ready, so the program draws with bitmaps (openGlSuccessStage 1).
 */
public class GlLayerView extends View
{
  public GlLayerView(Context context) { super(context); }

  public void prepare() { }

  public boolean isReady() { return false; }
}
