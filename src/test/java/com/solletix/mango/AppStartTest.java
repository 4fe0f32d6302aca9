/*
 * Starts MainActivity the way the launcher does, on a fixed 360x640dp xhdpi screen, prints what
 * the home screen shows and checks it. With no notes stored, the home screen should show the
 * toolbar title, a drawer toggle, the empty label and a visible add button. The window is then
 * drawn into a bitmap and saved as a PNG. Native graphics mode is what makes that drawing produce
 * real pixels.
 */
package com.solletix.mango;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solletix.mango.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as the launcher does, prints what the home screen shows and writes
 * target/mango-home.png. README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithEmptyLabel() throws Exception {
        // The controller is already resumed and visible, so views are laid out and can be drawn.
        ActivityController<MainActivity> controller = Screens.launch();
        MainActivity activity = controller.get();
        TextView empty = activity.findViewById(R.id.empty);

        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        RecyclerView notes = activity.findViewById(R.id.notes);
        // These lines go to standard output, so the run can be read next to the screenshot.
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Drawer toggle: " + (toolbar.getNavigationIcon() != null));
        System.out.println("Notes: " + notes.getAdapter().getItemCount() + ", label: " + empty.getText());
        System.out.println("add_note shown: " + activity.findViewById(R.id.add_note).isShown());

        assertEquals("mango", toolbar.getTitle().toString());
        assertTrue(toolbar.getNavigationIcon() != null);
        // A fresh test run has no notes, so the label shows the empty string resource.
        assertEquals(activity.getString(R.string.empty), empty.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_note).getVisibility());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: 720x1280 pixels on this screen.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream cannot be opened.
        File png = new File("target/mango-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
