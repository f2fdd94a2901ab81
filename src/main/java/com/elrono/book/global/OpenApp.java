package com.elrono.book.global;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an info's content in an outside app, using the URL pattern of its info type.
 */
public class OpenApp {

    /**
     * The type's URL holds four parts: app prefix, app suffix, web prefix, web suffix. The app form
     * is tried first, the web form when no app takes it; a type without a URL opens nothing.
     */
    public static void openIntentFromP21(String content, int info_type) {
        String[] url = Constant.getUriFromInfotype(info_type);
        if (!startView(part(url, 0), content, part(url, 1))) {
            startView(part(url, 2), content, part(url, 3));
        }
    }

    // split drops trailing empty parts, so a missing part reads as "".
    private static String part(String[] url, int i) {
        return (i < url.length) ? url[i] : "";
    }

    private static boolean startView(String prefix, String content, String suffix) {
        if (prefix.equals("")) return false;
        try {
            PageList.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + content + suffix)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
