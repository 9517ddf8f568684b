/*
 * Loads the Roboto font from the app's assets once and caches it in a shared singleton, falling
 * back to the default normal typeface if loading fails.
 */
package in.dortarix.godel.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class CustomFont
{
  private static final String className = CustomFont.class.getName();
  /**
   * Holds the Context from the first getInstance call; contexts passed to later calls are ignored.
   */
  private static CustomFont instance;
  private Context context;
  private Hashtable<String, Typeface> typefaceCache = new Hashtable<>();
  
  public CustomFont(Context context)
  {
    this.context = context;
  }
  
  public static CustomFont getInstance(Context context)
  {
    synchronized (CustomFont.class)
    {
      if (instance == null) {
        instance = new CustomFont(context);
      }
      return instance;
    }
  }
  
  public Typeface getRobotoTypeface()
  {
    Typeface typeface = this.typefaceCache.get("dortarix/Roboto.ttf");
    if (typeface == null)
    {
      try
      {
        typeface = Typeface.createFromAsset(this.context.getAssets(), "dortarix/Roboto.ttf");
      }
      catch (Exception e)
      {
        DortarixLogger.logException(className, "Error Loading Custom Font Roboto: " + e.getMessage(), e);
        // 0 is Typeface.NORMAL. The fallback is cached too, so a failed load is not tried again on
        // later calls.
        typeface = Typeface.defaultFromStyle(0);
      }
      this.typefaceCache.put("dortarix/Roboto.ttf", typeface);
    }
    return typeface;
  }
}
