/*
 * Checks the crop window's rules against a 300 x 200 image: which handle a press grabs, how free
 * edges snap and stop, and that ratio-locked drags keep 1.5 inside the image. The window is shared
 * Edge state, so each case sets all four edges first.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropWindowRulesTest {
    static final Rect IMAGE = new Rect(0, 0, 300, 200);

    static void window(float left, float top, float right, float bottom) {
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
    }

    static Handle pressed(float x, float y) {
        // Uses a handle radius of 10 pixels.
        return HandleUtil.getPressedHandle(x, y, Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), 10);
    }

    @Test
    public void cornersWinThenASmallWindowMovesBeforeItsEdges() {
        window(100, 50, 250, 180);
        // Point 105,55 lies near both the top and the left edge, and the corner wins over TOP.
        assertEquals(Handle.TOP_LEFT, pressed(105, 55));
        assertEquals(Handle.TOP, pressed(150, 55));
        assertEquals(Handle.CENTER, pressed(170, 110));
        assertNull(pressed(20, 20));

        // At 60 x 50 this window is under 100, so a point inside it near the top moves it, while
        // one just above still grabs TOP.
        window(100, 50, 160, 100);
        assertEquals(Handle.CENTER, pressed(130, 55));
        assertEquals(Handle.TOP, pressed(130, 45));
    }

    @Test
    public void freeEdgesSnapToTheImageAndKeepAMinimumSize() {
        window(100, 50, 250, 180);
        // -40 is past the image's left side, so LEFT lands on 0; 298 is 2 from 300, inside the
        // snap radius, so RIGHT lands on 300.
        Handle.LEFT.updateCropWindow(-40, 0, IMAGE, 3);
        assertEquals(0, Edge.LEFT.getCoordinate(), 0);
        Handle.RIGHT.updateCropWindow(298, 0, IMAGE, 3);
        assertEquals(300, Edge.RIGHT.getCoordinate(), 0);
        // 10 is far from 200, so no snap happens; the minimum length stops BOTTOM at 50 + 40 = 90.
        Handle.BOTTOM.updateCropWindow(0, 10, IMAGE, 3);
        assertEquals(50 + Edge.MIN_CROP_LENGTH_PX, Edge.BOTTOM.getCoordinate(), 0);
    }

    @Test
    public void fixedRatioDragsKeepTheRatioInsideTheImage() {
        for (Handle handle : new Handle[]{Handle.TOP, Handle.LEFT, Handle.BOTTOM_RIGHT, Handle.TOP_LEFT}) {
            // Both start windows are 60 x 40, already at 1.5, and sit near opposite corners.
            for (float[] start : new float[][]{{10, 10, 70, 50}, {230, 150, 290, 190}}) {
                for (float to : new float[]{-500, 800}) {
                    window(start[0], start[1], start[2], start[3]);
                    handle.updateCropWindow(to, to, 1.5f, IMAGE, 3);
                    String what = handle + " to " + to;
                    assertEquals(what, 1.5f, Edge.getWidth() / Edge.getHeight(), 0.01f);
                    assertTrue(what, Edge.LEFT.getCoordinate() >= 0 && Edge.TOP.getCoordinate() >= 0
                            && Edge.RIGHT.getCoordinate() <= 300 && Edge.BOTTOM.getCoordinate() <= 200);
                }
            }
        }
    }
}
