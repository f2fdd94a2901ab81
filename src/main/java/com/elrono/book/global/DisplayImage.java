/*
 * Builds small Android views for logos, emoji and contact photos, colouring them from the
 * Constant.COLOR palettes. replaceLogo clears a frame and hands a pixel size to addLogo, which
 * shows a stored image when DbTool has one and otherwise falls back to addEmoji's bordered text
 * box. setPhoto does the same for contact photos: a rounded stored photo, or else the emoji on a
 * filled circle. Every view is created with PageList.mainActivity as its context, so that must be
 * set before any call.
 */
package com.elrono.book.global;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;

public class DisplayImage {

    /**
     * Converts dp to pixels here; addLogo treats a pixel size of 0 as "no scaling".
     */
    public static void replaceLogo(FrameLayout f_layout, String image, int size, int color) {
        f_layout.removeAllViews();
        DisplayImage.addLogo(f_layout, image, Outil.dpToPx(size), color);
    }

    private static void addLogo(FrameLayout f_layout, String image, int size, int color) {
        // One-character strings go straight to the emoji fallback. Longer ones, including
        // surrogate-pair emoji of length 2, first try a stored image by that name.
        if (image.length() > 1) {
            byte[] photo = DbTool.get_image(image);
            if (photo != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                ImageView iv = new ImageView(PageList.mainActivity);
                // A size of 0 shows the bitmap at its decoded size; otherwise it is scaled to fill
                // a size×size square.
                if (size == 0) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageBitmap(BitmapScaler.scaleToFill(bitmap, size, size));
                }
                f_layout.addView(iv);
                // The return keeps the emoji fallback from also being added.
                return;
            }
        }
        // With no size given, the emoji box defaults to 24 dp.
        DisplayImage.addEmoji(f_layout, image, (size == 0) ? Outil.dpToPx(24) : size, color);
    }

    private static void addEmoji(FrameLayout f_layout, String emoji, int size, int color) {
        TextView tv = new TextView(PageList.mainActivity);
        tv.setText(emoji);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor(Constant.COLOR[color][Constant.COLOR_TEXT]));
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(size, size);
        tv_params.gravity = Gravity.CENTER;
        tv.setLayoutParams(tv_params);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.TRANSPARENT);
        // Integer division gives one eighth of the box, e.g. 96 px gives a 12 px radius.
        gradientDrawable.setCornerRadius(size / 8);
        gradientDrawable.setStroke(1, Color.parseColor(Constant.COLOR[color][Constant.COLOR_PRIMARY]));
        // View.setBackground exists only from Jelly Bean onward; older devices get a drawable
        // resource instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tv.setBackground(gradientDrawable);
        } else {
            tv.setBackgroundResource(R.drawable.btn_bk_grd);
        }
        f_layout.addView(tv);
    }

    public static void setIcon(ImageView icon) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.TRANSPARENT);
        // Radius sized for a 30 dp icon, always in the first palette's primary colour.
        gradientDrawable.setCornerRadius(Outil.dpToPx(30) / 8);
        gradientDrawable.setStroke(1, Color.parseColor(Constant.COLOR[Constant.P1][Constant.COLOR_PRIMARY]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            icon.setBackground(gradientDrawable);
        } else {
            icon.setBackgroundResource(R.drawable.btn_empty);
        }
    }

    public static void addLabelSmall(LinearLayout linearLayout, String label) {
        TextView tv = new TextView(PageList.mainActivity);
        tv.setText(label);
        tv.setTextSize(12);
        tv.setSingleLine(false);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor(Constant.COLOR[Constant.P1][Constant.COLOR_TEXT]));
        linearLayout.addView(tv);
    }

    public static void addEmojiToLL(LinearLayout linearLayout, String emoji, int size) {
        int s = Outil.dpToPx(size);
        TextView tv = new TextView(PageList.mainActivity);
        tv.setText(emoji);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor(Constant.COLOR[Constant.P1][Constant.COLOR_TEXT]));
        tv.setGravity(Gravity.CENTER);
        // The box is as wide as size, which callers count per emoji; the height follows the text.
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tv_params);

        linearLayout.addView(tv);
    }

    public static void replaceEmojiToFL(FrameLayout f_layout, String emoji, int size) {
        f_layout.removeAllViews();
        TextView tv = new TextView(PageList.mainActivity);
        tv.setText(emoji);
        // Here size is a text size (sp by setTextSize's default), not the dp box width used by
        // addEmojiToLL.
        tv.setTextSize(size);
        tv.setTextColor(Color.parseColor(Constant.COLOR[Constant.P1][Constant.COLOR_TEXT]));
        tv.setGravity(Gravity.CENTER);
        f_layout.addView(tv);
    }

    /**
     * margin_left is used as raw pixels, unlike the 5 dp top and bottom margins.
     */
    public static void addPhoto(LinearLayout linearLayout, long id_ref, String emoji, int emojiSize, int dpSize, int color, int margin_left) {
        LinearLayout.LayoutParams f_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        f_params.topMargin = Outil.dpToPx(5);
        f_params.bottomMargin = Outil.dpToPx(5);
        f_params.leftMargin = margin_left;
        f_params.gravity = Gravity.CENTER;
        FrameLayout f_layout = new FrameLayout(PageList.mainActivity);
        f_layout.setLayoutParams(f_params);
        linearLayout.addView(f_layout);
        // The frame is attached to the parent before setPhoto fills it.
        setPhoto(f_layout, id_ref, emoji, emojiSize, dpSize, color);
    }

    /**
     * Does not clear the frame, so the photo is added on top of any existing children.
     */
    public static void setPhotoFromGalery(FrameLayout f_layout, Bitmap photo, int size_dp) {
        int size = Outil.dpToPx(size_dp);
        ImageView iv = new ImageView(PageList.mainActivity);
        iv.setImageBitmap(BitmapScaler.getRoundedCornerBitmap(photo, size));
        f_layout.addView(iv);

    }

    /**
     * Returns a new drawable on each call, with a fixed 5 px radius and a background-coloured
     * fill.
     */
    public static GradientDrawable getGradientDrawable(int color){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor(Constant.COLOR[color][Constant.COLOR_BKGRD]));
        gradientDrawable.setCornerRadius(5);
        gradientDrawable.setStroke(1, Color.parseColor(Constant.COLOR[color][Constant.COLOR_PRIMARY]));
        return gradientDrawable;

    }

    public static void setPhoto(FrameLayout f_layout, long id_ref, String emoji, int emojiSize, int dpSize, int color) {
        // The frame is cleared first, so repeated calls replace the photo rather than stack it.
        f_layout.removeAllViews();
        int size = Outil.dpToPx(dpSize);
        byte[] photo = DbTool.get_photo(id_ref);
        if (photo != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            ImageView iv = new ImageView(PageList.mainActivity);
            iv.setImageBitmap(BitmapScaler.getRoundedCornerBitmap(bitmap, size));
            f_layout.addView(iv);
        } else {
            TextView tv = new TextView(PageList.mainActivity);
            tv.setText(emoji);
            tv.setTextSize(emojiSize);
            // The emoji is drawn in the palette's background colour over its primary-coloured
            // oval, which keeps it readable.
            tv.setTextColor(Color.parseColor(Constant.COLOR[color][Constant.COLOR_BKGRD]));
            tv.setGravity(Gravity.CENTER);
            // The placeholder is a square box of the converted size, matching the photo it stands
            // in for.
            LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(size, size);
            tv_params.gravity = Gravity.CENTER;
            tv.setLayoutParams(tv_params);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
                gradientDrawable.setColor(Color.parseColor(Constant.COLOR[color][Constant.COLOR_PRIMARY]));
                tv.setBackground(gradientDrawable);
            } else {
                tv.setBackgroundResource(R.drawable.circulo_1);
            }
            f_layout.addView(tv);
        }

    }
}
