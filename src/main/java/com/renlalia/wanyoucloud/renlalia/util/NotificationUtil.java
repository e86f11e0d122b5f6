/*
 * Finds the text colour of the default notification layout by building an empty notification and
 * inflating its content view, then calls the theme dark when that colour is far from black. The
 * title view's colour is used when present; otherwise findColor walks the layout, and white is the
 * fallback throughout.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.util.LinkedList;

public class NotificationUtil {

    /*
    notification theme: light or dark
     */
    public static boolean isDarkNotificationTheme(
            final Context context) {
        // Light text implies a dark background. White text is about 441 away from black, over the
        // 180 threshold, so it gives true.
        return !isSimilarColor(0xFF000000, getNotificationColor(context));
    }

    public static int getNotificationColor(final Context context) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        RemoteViews contentView = builder.getContentView();
        if (contentView == null) {
            contentView = notification.contentView;
        }
        // With no content view there is nothing to inflate, so white is returned, which makes
        // isDarkNotificationTheme report dark.
        if (contentView == null) {
            return Color.WHITE;
        } else {

            int layoutId = contentView.getLayoutId();
            final ViewGroup notificationLayout =
                    (ViewGroup) LayoutInflater
                            .from(context).inflate(layoutId, null, false);
            if (notificationLayout.findViewById(android.R.id.title) != null) {
                return ((TextView) notificationLayout
                        .findViewById(android.R.id.title)).getCurrentTextColor();
            }
            return findColor(notificationLayout);
        }
    }


    /**
     * @param a Color value a
     * @param b Color value b
     * @return whether these 2 colors are similar in terms of Euclidean distance
     */
    private static boolean isSimilarColor(int a, int b) {
        // Only the red, green and blue channels enter the distance; forcing both alphas to 0xFF
        // does not change them.
        int threshold = 180;
        int alpha1 = 0xFF;
        a |= (alpha1 << 24);
        b |= (alpha1 << 24);

        int diffR = Color.red(a) - Color.red(b);
        int diffG = Color.green(a) - Color.green(b);
        int diffB = Color.blue(a) - Color.blue(b);

        return Math.sqrt(diffR * diffR + diffG * diffG + diffB * diffB)
                < threshold;
    }

    /**
     * Breadth-first walk from the root, with the list used as a queue. Each TextView whose colour
     * is not white overwrites the result, so the last such view in that order wins.
     */
    private static int findColor(final ViewGroup viewGroup) {
        LinkedList<ViewGroup> viewGroups =
                new LinkedList<ViewGroup>();
        viewGroups.add(viewGroup);

        int color = Color.WHITE;

        while (viewGroups.size() > 0) {
            ViewGroup userView = viewGroups.getFirst();

            for (int i = 0; i < userView.getChildCount(); i++) {

                if (userView.getChildAt(i) instanceof ViewGroup) {
                    viewGroups.add((ViewGroup) userView.getChildAt(i));
                } else if (userView.getChildAt(i) instanceof TextView) {

                    if (((TextView) userView.getChildAt(i)).getCurrentTextColor() != Color.WHITE) {
                        color = ((TextView) userView.getChildAt(i)).getCurrentTextColor();
                    }

                }
            }
            viewGroups.remove(userView);
        }

        return color;
    }


}
