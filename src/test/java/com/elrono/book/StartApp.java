package com.elrono.book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrono.book.global.PageList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as its host does it: `mvn -B test -Dtest=StartApp` starts the server
 * stand-in, starts MainActivity, waits for the first screen's texts from the server, prints them
 * and saves a screenshot as target/start.png. It is left out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        waitUntil(() -> PageList.toolbar.getMenu().size() > 0 && !text(R.id.au_login_title).isEmpty());
        View root = activity.getWindow().getDecorView();
        System.out.println("Server: " + server.url());
        Menu menu = PageList.toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Toolbar item: " + menu.getItem(i).getTitle());
        }
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(System.getProperty("app.classes"), "../start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getCanonicalPath());
    }

    private void printTexts(View view) {
        if (view instanceof TextInputLayout && view.isShown()) {
            System.out.println("Field: " + ((TextInputLayout) view).getHint());
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
