/*
 * Builds the overlay for one set of detected faces and paints it on each draw: a frame on each
 * kept face, a label card with name, tags and description, and an arrow. The constructor sorts
 * faces left to right and narrows them by the SpecialInfo position and gender query. It shrinks
 * each face box and asks RectLayout to place a card per kept face, away from face boxes and cards
 * already placed. The DrawItem list built there is all that drawing reads, and the bitmaps come
 * from the shared ImageLoader cache. A query that leaves no face, or a matched face without a
 * card, raises SpecialInfoException.
 */
package com.baidu.ai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.baidu.common.ScreenUtil;
import com.baidu.recimage.SpecialInfo;
import com.baidu.report.ReportHelp;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FaceRecognizeDrawer implements Drawable2 {
    /**
     * One face ready to paint: its shrunken face box, the card rect chosen by RectLayout, and the
     * angle later turned into the arrow's rotation.
     */
    private static class DrawItem {
        FaceData.Face face;
        Rect faceRect;
        Rect labelRect;
        int angle;

        DrawItem(FaceData.Face face, Rect faceRect, Rect labelRect, int angle) {
            this.face = face;
            this.faceRect = faceRect;
            this.labelRect = labelRect;
            this.angle = angle;
        }
    }

    /**
     * Thrown by the constructor when a SpecialInfo query with any criterion set matches no face,
     * or when some matched face ends up without a card.
     */
    public static class SpecialInfoException extends Exception {

    }

    private FaceData.Face[] faces;

    /**
     * Card size in dp, converted with dp2px only when passed to RectLayout.place; markWidth and
     * markHeight hold the arrow size already in pixels.
     */
    private int frameWidth = 194;
    private int frameHeight = 66;
    private int markWidth, markHeight;

    private Bitmap frameBitmap;
    private Bitmap textFrameBitmap;
    private Bitmap triangleBitmap;

    private List<DrawItem> items = new LinkedList<DrawItem>();

    public FaceRecognizeDrawer(final FaceData.Face[] faces, SpecialInfo specialInfo, int width, int height) throws SpecialInfoException {
        this.faces = Arrays.copyOf(faces, faces.length);
        // Both fields are null in a fresh instance, so this block runs on every construction;
        // ImageLoader returns the cached bitmaps after the first decode.
        if (textFrameBitmap == null && frameBitmap == null) {
            markWidth = ScreenUtil.dp2px(11.4f);
            markHeight = ScreenUtil.dp2px(14.03f);
            frameBitmap = ImageLoader.instance.loadBitmap(R.drawable.rec_frame);
            textFrameBitmap = ImageLoader.instance.loadBitmap(R.drawable.rec_text_frame);
            triangleBitmap = ImageLoader.instance.loadBitmap(R.drawable.triangle_blue);
        }
        // Sorts the caller's array, not the copy in this.faces, so every index below follows
        // left-to-right order and loc 0 or 1 means the leftmost or rightmost face.
        Arrays.sort(faces, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByX((FaceData.Face) o1, (FaceData.Face) o2);
            }

            public int compareByX(FaceData.Face f1, FaceData.Face f2) {
                return f1.x - f2.x;
            }
        });
        List<Rect> rects = new LinkedList<>();
        // Indices the query selects; when SpecialInfo is null or sets no criterion, the list stays
        // empty and every named face is kept.
        List<Integer> filteredIdxs = new LinkedList<>();
        if (specialInfo != null) {
            if (specialInfo.loc == 0) {
                filteredIdxs.add(0);
            } else if (specialInfo.loc == 1) {
                filteredIdxs.add(faces.length - 1);
            } else if (specialInfo.loc == 2) {
                // An even count has no single middle face, so all inner faces count as middle: 4
                // faces give indices 1 and 2, 2 faces give none.
                if (faces.length % 2 == 0) {
                    for (int i = 1; i < faces.length - 1; i++) {
                        filteredIdxs.add(i);
                    }
                } else {
                    filteredIdxs.add((faces.length - 1) / 2);
                }
            }

            if (specialInfo.gender != -1) {
                // A gender criterion replaces the position-only choice: loc then means the first
                // matching face from the left or right, or the matching middle faces, and loc -1
                // keeps every face of that gender.
                filteredIdxs.clear();
                if (specialInfo.loc != -1) {
                    if (specialInfo.loc == 0) {
                        int i = 0;
                        for (FaceData.Face face : faces) {
                            if (face.gender == specialInfo.gender) {
                                filteredIdxs.add(i);
                                break;
                            }
                            i++;
                        }
                    } else if (specialInfo.loc == 1) {
                        for (int i = faces.length - 1; i >= 0; i--) {
                            if (faces[i].gender == specialInfo.gender) {
                                filteredIdxs.add(i);
                                break;
                            }
                        }
                    } else if (specialInfo.loc == 2) {
                        if (faces.length % 2 == 0) {
                            for (int i = 1; i < faces.length - 1; i++) {
                                if (faces[i].gender == specialInfo.gender) {
                                    filteredIdxs.add(i);
                                }
                            }
                        } else {
                            // Odd count prefers the exact middle face and falls back to all
                            // matching inner faces; with 5 faces index 2 is checked first, then
                            // indices 1 to 3.
                            if (faces[(faces.length - 1) / 2].gender == specialInfo.gender) {
                                filteredIdxs.add((faces.length - 1) / 2);
                            } else {
                                for (int i = 1; i < faces.length - 1; i++) {
                                    if (faces[i].gender == specialInfo.gender) {
                                        filteredIdxs.add(i);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int i = 0;
                    for (FaceData.Face face : faces) {
                        if (face.gender == specialInfo.gender) {
                            filteredIdxs.add(i);
                        }
                        i++;
                    }
                }
            }
        }
        Rect[] rects2 = new Rect[faces.length];
        for (int i = 0; i < faces.length; i++) {
            // Moves each face by half the leftover screen size, placing an image of width by
            // height in the screen centre; this changes the Face objects themselves.
            faces[i].x += (ScreenUtil.screenWidth - width) / 2;
            faces[i].y += (ScreenUtil.screenHeight - height) / 2;
            rects2[i] = new Rect();
            // With f = -0.4 the box keeps the middle 60% of the face: x=100 and width=200 give
            // left 100+40=140 and right 140+120=260. A coordinate of exactly 0 keeps its edge and
            // takes 60% from there.
            float f = -0.4f;
            if (faces[i].x == 0) {
                rects2[i].left = faces[i].x;
                rects2[i].right = (int) (rects2[i].left +
                        faces[i].width * 0.6f);
            } else {
                rects2[i].left = (int) (faces[i].x - f * faces[i].width / 2);
                rects2[i].right = (int) (faces[i].width * 0.6f) +
                        rects2[i].left;
            }
            if (faces[i].y == 0) {
                rects2[i].top = faces[i].y;
                rects2[i].bottom = (int) (rects2[i].top +
                        faces[i].height * 0.6f);
            } else {
                rects2[i].top = (int) (faces[i].y - f * faces[i].height / 2);
                rects2[i].bottom = (int) (faces[i].height * 0.6f) +
                        rects2[i].top;
            }
            // Unnamed faces, and faces outside a non-empty filter, are neither obstacles for
            // placement nor labelled.
            if (faces[i].name.length() == 0) continue;
            if (filteredIdxs.isEmpty() || filteredIdxs.contains(i)) {
                rects.add(rects2[i]);
            }
        }
        // Places a card for each face in left-to-right order; each kept card joins rects so later
        // cards avoid it, while cards of skipped faces are computed but discarded.
        for (int i = 0; i < rects2.length; i++) {
            RectLayout.Placement placement = RectLayout.place(rects2[i],
                    ScreenUtil.dp2px(frameWidth),
                    ScreenUtil.dp2px(frameHeight),
                    markWidth, markHeight,
                    rects, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
            // A null placement means RectLayout found no spot, so that face gets no DrawItem.
            if (placement == null) continue;
            Rect rect = placement.rect;
            if (faces[i].name.length() == 0) continue;
            if (filteredIdxs.isEmpty() || filteredIdxs.contains(i)) {
                items.add(new DrawItem(faces[i], rects2[i], rect, placement.angle));
                rects.add(rect);
            }
        }
        if (specialInfo != null) {
            // glasses and race select nothing here but still count as a query. Example: loc=2 with
            // 4 faces selects indices 1 and 2; if only one gets a card, items has 1 entry and the
            // exception is thrown.
            if (specialInfo.loc != -1 || specialInfo.gender != -1 ||
                    specialInfo.glasses != -1 || specialInfo.race != -1) {
                if (filteredIdxs.size() == 0) {
                    throw new SpecialInfoException();
                } else if (filteredIdxs.size() != items.size()) {
                    throw new SpecialInfoException();
                }
            }
        }

        // Reports how many faces were detected against how many cards will be drawn.
        ReportHelp.INSTANCE.reportRecShow(faces.length, items.size());
    }

    @Override
    public void draw(Canvas canvas) {
        if (faces != null) {
            drawFaces(canvas);
        }
    }

    private void drawFaces(Canvas canvas) {
        // Per item, paints the frame stretched onto the face box, the card background onto the
        // label rect, the text, and then the arrow.
        for (DrawItem item : items) {
            RectLayout.drawBitmap(canvas, frameBitmap,
                    item.faceRect.left, item.faceRect.top,
                    item.faceRect.width(), item.faceRect.height());
            RectLayout.drawBitmap(canvas, textFrameBitmap,
                    item.labelRect.left, item.labelRect.top,
                    item.labelRect.width(), item.labelRect.height());
            drawLabel(canvas, item.face, item.labelRect);
            RectLayout.Transform transform = RectLayout.arrowTransform(
                    item.angle, item.labelRect, markWidth, markHeight);
            int height = triangleBitmap.getHeight();
            int width = triangleBitmap.getWidth();
            // Scales the triangle to the transform bounds, moves it there, then rotates it about
            // the bounds centre; post calls apply in that order, so the rotation acts in canvas
            // coordinates.
            float scaleWidth = 1.0f * transform.bounds.width() / width;
            float scaleHeight = 1.0f * transform.bounds.height() / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            matrix.postTranslate(transform.bounds.left, transform.bounds.top);
            matrix.postRotate(transform.degrees, transform.bounds.centerX(), transform.bounds.centerY());
            Paint paint = new Paint();
            canvas.drawBitmap(triangleBitmap, matrix, paint);
        }
    }

    private void drawLabel(Canvas canvas, FaceData.Face face, Rect labelRect) {
        // Name line area: 12dp in and 9dp down from the card corner, 167dp wide and 22dp tall.
        Rect skuNameRegion = new Rect(
                labelRect.left + ScreenUtil.dp2px(12f),
                labelRect.top + ScreenUtil.dp2px(9f),
                labelRect.left + ScreenUtil.dp2px(12f) + ScreenUtil.dp2px(167f),
                labelRect.top + ScreenUtil.dp2px(9f) + ScreenUtil.dp2px(22f));

        int downFitSize = ScreenUtil.dp2px(22f);
        Paint paint = new TextPaint();
        paint.setColor(Color.rgb(108, 130, 171));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(downFitSize);
        paint.setAntiAlias(true);
        String skuNameLabel = TextUtils.ellipsize(
                face.name, new TextPaint(paint), skuNameRegion.width(), TextUtils.TruncateAt.END).toString();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // fontMetrics.top is negative and bottom positive, so subtracting their mean from centerY
        // centres the glyph box vertically in the name line.
        int baseLineY = (int) (skuNameRegion.centerY() - top / 2 - bottom / 2);
        canvas.drawText(skuNameLabel, skuNameRegion.left, baseLineY, paint);
        // Tags share the name line only when the shown name is at most 5 characters.
        if (skuNameLabel.length() <= 5) {
            paint.setTextSize(ScreenUtil.dp2px(10f));
            String label = face.tags;
            // keep at most the first two entries separated by '、'
            int skip = 0;
            // Trace for "a、b、c": the separator at index 1 makes skip 1, the one at index 3 makes
            // it 2, and at i=4 substring(0, 3) gives "a、b". Text without '、' stays whole.
            for (int i = 0; i < label.length(); i++) {
                if (label.contains("、")) {
                    if (skip == 2) {
                        label = label.substring(0, i - 1);
                        break;
                    }
                    if (label.charAt(i) == '、') {
                        skip++;
                    }
                } else {
                    break;
                }
            }
            int width = skuNameRegion.width();
            // Counts each name character as one 22dp cell plus one spare cell: a 3-character name
            // leaves about 167dp minus 88dp for tags, which start 9dp after the name's cells.
            width -= (skuNameLabel.length() + 1) * downFitSize;
            label = TextUtils.ellipsize(
                    label, new TextPaint(paint), width, TextUtils.TruncateAt.END).toString();
            canvas.drawText(label,
                    skuNameRegion.left + skuNameLabel.length() * downFitSize + ScreenUtil.dp2px(9f),
                    baseLineY, paint);
        }

        // save and restore confine the translate below to this description, so the next item is
        // not drawn shifted.
        canvas.save();
        String str = face.description;
        TextPaint tp = new TextPaint();
        tp.setTextSize(ScreenUtil.dp2px(8f));
        tp.setColor(Color.rgb(135, 135, 135));
        tp.setAntiAlias(true);
        // Description in 8dp grey, laid out 173dp wide with 1.1 line spacing and truncated at the
        // end.
        StaticLayout layout = TextLayoutUtil.createStaticLayout(str,
                0, str.length(), tp, ScreenUtil.dp2px(173f),
                Layout.Alignment.ALIGN_NORMAL, 1.1f, 0, true,
                TextUtils.TruncateAt.END, ScreenUtil.dp2px(173f), 2);
        // Starts the description 4dp below the 22dp name line.
        canvas.translate(skuNameRegion.left,
                skuNameRegion.top + downFitSize + ScreenUtil.dp2px(4f));
        layout.draw(canvas);
        canvas.restore();
    }

}
