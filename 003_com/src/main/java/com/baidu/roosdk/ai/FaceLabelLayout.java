/*
 * Geometry helpers for putting labels beside detected faces. findFreeSlot tries sixteen fixed
 * boxes around a face rectangle in priority order and returns the first one that lies inside the
 * image and overlaps none of the caller's occupied boxes. getPlacement instead picks, by index,
 * one of sixteen preset boxes, each paired with a rotation angle. The draw methods stretch a
 * bitmap into such a box with a Matrix, optionally rotating it. No state is kept: the caller owns
 * the occupied list and must add each chosen box to it, since findFreeSlot never does.
 */
package com.baidu.roosdk.ai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.LinkedList;
import java.util.List;

//人脸标签布局类
class FaceLabelLayout {
    /**
     * Comparisons are strict, so boxes that only share an edge, such as r1.right = 100 and r2.left
     * = 100, are not treated as overlapping.
     */
    private static boolean intersects(Rect r1, Rect r2) {//判断两个盒子是否交叉
        return r1.right > r2.left && r2.right > r1.left && r1.bottom > r2.top && r2.bottom > r1.top;
    }

    static void drawRotatedBitmap(
            Canvas canvas, Bitmap bitmap, int left, int top, int width, int height, int rotateAngle) {
         Matrix matrix = new Matrix();//创建空白的矩阵
         // The two factors stretch the bitmap to exactly width by height, so its aspect ratio is
         // not kept.
         float scalew = width * 1.0f / bitmap.getWidth();//计算宽度的伸缩倍数
         float scaleh = height * 1.0f / bitmap.getHeight();
         matrix.postScale(scalew, scaleh);//设置图片的伸缩倍数
         matrix.postTranslate(left, top);
         // preRotate puts the rotation before the scale and translation already set, so the bitmap
         // is first turned about its own top-left pixel, then scaled, then moved to (left, top).
         // At 90 degrees, (w, 0) goes to (0, w) and (0, h) to (-h, 0), so the image swings to the
         // left of left.
         matrix.preRotate(rotateAngle, 0, 0);//设置旋转角度
         //画图
        canvas.drawBitmap(bitmap, matrix, new Paint());
    }

    static void drawRotatedBitmapAround(
            Canvas canvas, Bitmap bitmap, int left, int top, int width, int height,
                 int rotateAngle, int x, int y) {
         Matrix matrix = new Matrix();
         float scalew = width * 1.0f / bitmap.getWidth();
         float scaleh = height * 1.0f / bitmap.getHeight();
         matrix.postScale(scalew, scaleh);//设置图片的伸缩倍数
         matrix.postTranslate(left, top);
         // Same order as drawRotatedBitmap, but the pivot (x, y) is in the bitmap's own unscaled
         // pixels, because the rotation runs before the scale.
         matrix.preRotate(rotateAngle, x, y);
        canvas.drawBitmap(bitmap, matrix, new Paint());
    }

    static void drawScaledBitmap(
            Canvas canvas, Bitmap bitmap, int left, int top, int width, int height) {
        Matrix m = new Matrix();//创建空白的矩阵
        float scalew = width * 1.0f / bitmap.getWidth();//计算宽度的伸缩倍数
        float scaleh = height * 1.0f / bitmap.getHeight();
        m.postScale(scalew, scaleh);//设置图片的伸缩倍数
        m.postTranslate(left, top);
        canvas.drawBitmap(bitmap, m, new Paint());
    }


    /**
     * Returns the first candidate in the fixed order built below that lies within 0..maxWidth by
     * 0..maxHeight and overlaps no box in occupiedRects, together with its list position 0 to 15.
     */
    static Slot findFreeSlot(
            Rect faceRect, int width, int height, int angle,
                int margin, List<Rect> occupiedRects, int maxWidth, int maxHeight) {
        int rectsIndex;

         //标签显示位置匹配
        List<Rect> candidateRects = new LinkedList<>();
        // Candidates 0 to 4 form a column margin pixels left of the face, going down: above the
        // top, straddling the top edge, centred on the face, starting half a label below the top,
        // and below the bottom. Example: face (200, 100, 300, 220), label 80 by 40, margin 10
        // gives (110, 50, 190, 90) first and (110, 80, 190, 120) second.
        candidateRects.add(new Rect(faceRect.left - width - margin,
                faceRect.top - height - margin,
                faceRect.left - margin,
                faceRect.top - margin));
        candidateRects.add(new Rect(faceRect.left - width - margin,
                (int) (faceRect.top - height / 2.0f),
                faceRect.left - margin,
                (int) (faceRect.top - height / 2.0f) + height));
        // Integer division: in the example the face centre (100 + 220) / 2 = 160 puts this box at
        // 140..180.
        candidateRects.add(new Rect(faceRect.left - width - margin,
                (faceRect.top + faceRect.bottom) / 2 - height / 2,
                faceRect.left - margin,
                (faceRect.top + faceRect.bottom) / 2 - height / 2 + height));
        candidateRects.add(new Rect(faceRect.left - width - margin,
                (int) (faceRect.top + height / 2.0f),
                faceRect.left - margin,
                (int) (faceRect.top + height / 2.0f) + height));
        candidateRects.add(new Rect(faceRect.left - width - margin,
                faceRect.bottom + margin,
                faceRect.left - margin,
                faceRect.bottom + margin + height));
        // Candidates 5 and 6 are right-aligned with the face, above and below it; right - width +
        // width is just faceRect.right.
        candidateRects.add(new Rect(faceRect.right - width,
                faceRect.top - height - margin,
                faceRect.right - width + width,
                faceRect.top - margin));
        candidateRects.add(new Rect(faceRect.right - width,
                faceRect.bottom + margin,
                faceRect.right - width + width,
                faceRect.bottom + margin + height));
        // Candidates 7 and 8 are centred on the face horizontally, above and below it.
        candidateRects.add(new Rect((int) (faceRect.centerX() - width / 2.0f),
                faceRect.top - height - margin,
                (int) (faceRect.centerX() - width / 2.0f) + width,
                faceRect.top - margin));
        candidateRects.add(new Rect((int) (faceRect.centerX() - width / 2.0f),
                faceRect.bottom + margin,
                (int) (faceRect.centerX() - width / 2.0f) + width,
                faceRect.bottom + margin + height));
        // Candidates 9 and 10 are left-aligned with the face, above and below it.
        candidateRects.add(new Rect(faceRect.left,
                faceRect.top - height - margin,
                faceRect.left + width,
                faceRect.top - margin));
        candidateRects.add(new Rect(faceRect.left,
                faceRect.bottom + margin,
                faceRect.left + width,
                faceRect.bottom + margin + height));
        // Candidates 11 to 15 mirror 0 to 4 in a column margin pixels right of the face.
        candidateRects.add(new Rect(faceRect.right + margin,
                faceRect.top - height - margin,
                faceRect.right + width + margin,
                faceRect.top - margin));
        candidateRects.add(new Rect(faceRect.right + margin,
                (int) (faceRect.top - height / 2.0f),
                faceRect.right + width + margin,
                (int) (faceRect.top - height / 2.0f) + height));
        candidateRects.add(new Rect(faceRect.right + margin,
                (faceRect.top + faceRect.bottom) / 2 - height / 2,
                faceRect.right + width + margin,
                (faceRect.top + faceRect.bottom) / 2 - height / 2 + height));
        candidateRects.add(new Rect(faceRect.right + margin,
                (int) (faceRect.top + height / 2.0f),
                faceRect.right + width + margin,
                (int) (faceRect.top + height / 2.0f) + height));
        candidateRects.add(new Rect(faceRect.right + margin,
                faceRect.bottom + margin,
                faceRect.right + width + margin,
                faceRect.bottom + height + margin));

        // The first box that passes wins, so list order is the preference order and the upper-left
        // box is always tried first.
        for (rectsIndex = 0; rectsIndex < candidateRects.size(); ++rectsIndex) {
             Rect candidateRect = candidateRects.get(rectsIndex);//取出Rect列表里标号为index的元素
             // The right and bottom limits are inclusive: a box ending exactly at maxWidth is
             // kept. In the example, a face at left 50 would put the left column at 50 - 80 - 10 =
             // -40 and skip candidates 0 to 4.
             if (candidateRect.left < 0 ||
                    candidateRect.top < 0 ||
                    candidateRect.right > maxWidth ||
                    candidateRect.bottom > maxHeight) {//标签区域超出照片范围，取下一个标签区域
                continue;
            }
             boolean isOccupied = false;
             for (Rect occupiedRect : occupiedRects) {//如果标签区域与已经占用的标签区域有冲突，取下一个标签区域
                if (intersects(candidateRect, occupiedRect)) {
                    isOccupied = true;
                    break;
                }
            }
             if (!isOccupied) {//如果标签区域没有冲突，返回标签的大小、索引
                return new Slot(candidateRect, rectsIndex);
            }
        }
        // Every one of the sixteen was off-image or overlapped; callers must handle null.
        return null;
    }

    /**
     * Builds all sixteen boxes and returns the one at index, which must be 0 to 15 or get throws
     * IndexOutOfBoundsException. Indexes 0 to 4 lie right of the face with angles 135, 135, 90,
     * 45, 45; 5 to 10 alternate below at 180 and above at 0, moving from the face's right side to
     * its left; 11 to 15 lie left with -135, -135, -90, -45, -45.
     */
    static Placement getPlacement(int index, Rect faceRect, int width, int height) {
        List<Placement> placements = new LinkedList<>();
        // A left edge of right + (height - width) / 2 puts the box's centre at faceRect.right +
        // height / 2, so the box turned 90 degrees about its centre would span faceRect.right to
        // faceRect.right + height. Example: right 300, width 80, height 40 gives 280..360, centre
        // 320.
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.right + (height - width) / 2.0f),
                        faceRect.bottom,
                        (int) (faceRect.right + (height - width) / 2.0f) + width,
                        faceRect.bottom + height),
                        135));
        // Indexes 1, 2 and 3 share one box, centred on the face vertically, and differ only in
        // angle; 12, 13 and 14 do the same on the left.
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.right + (height - width) / 2.0f),
                        (int) (faceRect.centerY() - height / 2.0f),
                        (int) (faceRect.right + (height - width) / 2.0f) + width,
                        (int) (faceRect.centerY() - height / 2.0f) + height),
                        135));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.right + (height - width) / 2.0f),
                        (int) (faceRect.centerY() - height / 2.0f),
                        (int) (faceRect.right + (height - width) / 2.0f) + width,
                        (int) (faceRect.centerY() - height / 2.0f) + height),
                        90));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.right + (height - width) / 2.0f),
                        (int) (faceRect.centerY() - height / 2.0f),
                        (int) (faceRect.right + (height - width) / 2.0f) + width,
                        (int) (faceRect.centerY() - height / 2.0f) + height),
                        45));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.right + (height - width) / 2.0f),
                        faceRect.top - height,
                        (int) (faceRect.right + (height - width) / 2.0f) + width,
                        faceRect.top),
                        45));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.right - faceRect.width() * 0.2),
                        faceRect.bottom,
                        (int) (faceRect.right - faceRect.width() * 0.2) + width,
                        faceRect.bottom + height),
                        180));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.right - faceRect.width() * 0.2),
                        faceRect.top - height,
                        (int) (faceRect.right - faceRect.width() * 0.2) + width,
                        faceRect.top),
                        0));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.centerX() - width / 2.0f),
                        faceRect.bottom,
                        (int) (faceRect.centerX() - width / 2.0f) + width,
                        faceRect.bottom + height),
                        180));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.centerX() - width / 2.0f),
                        faceRect.top - height,
                        (int) (faceRect.centerX() - width / 2.0f) + width,
                        faceRect.top),
                        0));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.left + faceRect.width() * 0.2f),
                        faceRect.bottom,
                        (int) (faceRect.left + faceRect.width() * 0.2f) + width,
                        faceRect.bottom + height),
                        180));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.left + faceRect.width() * 0.2f),
                        faceRect.top - height,
                        (int) (faceRect.left + faceRect.width() * 0.2f) + width,
                        faceRect.top),
                        0));
        // Mirror of the right side: the box's centre is faceRect.left - height / 2, so a 90-degree
        // turn about it would end exactly at faceRect.left.
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.left - (height - width) / 2.0f - width),
                        faceRect.bottom,
                        (int) (faceRect.left - (height - width) / 2.0f - width) + width,
                        faceRect.bottom + height),
                        -135));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.left - (height - width) / 2.0f - width),
                        (int) (faceRect.centerY() - height / 2.0f),
                        (int) (faceRect.left - (height - width) / 2.0f - width) + width,
                        (int) (faceRect.centerY() - height / 2.0f) + height),
                        -135));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.left - (height - width) / 2.0f - width),
                        (int) (faceRect.centerY() - height / 2.0f),
                        (int) (faceRect.left - (height - width) / 2.0f - width) + width,
                        (int) (faceRect.centerY() - height / 2.0f) + height),
                        -90));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.left - (height - width) / 2.0f - width),
                        (int) (faceRect.centerY() - height / 2.0f),
                        (int) (faceRect.left - (height - width) / 2.0f - width) + width,
                        (int) (faceRect.centerY() - height / 2.0f) + height),
                        -45));
        placements.add(
                new Placement(new Rect(
                        (int) (faceRect.left - (height - width) / 2.0f - width),
                        faceRect.top - height,
                        (int) (faceRect.left - (height - width) / 2.0f - width) + width,
                        faceRect.top),
                        -45));

        return placements.get(index);
    }

    /**
     * Result of findFreeSlot: the chosen box and its candidate position 0 to 15.
     */
    static class Slot {
        Rect rect;
        int index;
        Slot(Rect rect, int index) {
            this.rect = rect;
            this.index = index;
        }
    }

    /**
     * Result of getPlacement: the box and its angle in degrees, one of -135, -90, -45, 0, 45, 90,
     * 135 or 180.
     */
    static class Placement {
        Rect rect;
        int angle;

        Placement(Rect rect, int angle) {
            this.rect = rect;
            this.angle = angle;
        }
    }
}
