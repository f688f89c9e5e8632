// Stand-in for the JavaScript runtime's text translation.
package app.segment;

import android.content.Context;

/**
 * Gives the text for an i18n key from the string resources of the context it was made for.
 */
public final class I18nResolver {
  private static I18nResolver instance;
  private final Context context;

  private I18nResolver(Context context) {
    this.context = context;
  }

  public static synchronized I18nResolver getInstance(Context context) {
    if (instance == null || instance.context != context) {
      instance = new I18nResolver(context);
    }
    return instance;
  }

  /** The text of the string resource named args[0], or null when there is none. */
  public Object resolve(Object[] args) {
    if (context == null || args == null || args.length == 0 || !(args[0] instanceof String)) {
      return null;
    }
    int id = context.getResources().getIdentifier((String) args[0], "string", context.getPackageName());
    return id != 0 ? context.getString(id) : null;
  }
}
