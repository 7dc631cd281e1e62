/*
 * Lays out and paints labelled boxes over detected faces. The constructor does all layout. It
 * sorts the faces left to right, picks which faces may be labelled from SpecialInfo position and
 * gender, and shifts each face by half the screen-size difference. It then builds a frame
 * rectangle per face and asks FaceLabelLayout.findFreeSlot for a label box that avoids frames and
 * earlier labels. Each placed label becomes a FaceItem. draw then paints, for every FaceItem, the
 * frame bitmap, the label box, the name, occupation and summary text, and a rotated triangle
 * marker. If filter criteria are set but the picks do not match the placed labels,
 * SpecialInfoException aborts construction.
 */
package com.baidu.roosdk.ai;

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

import com.baidu.common.ScreenUtils;
import com.baidu.recimage.SpecialInfo;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.R;
import com.baidu.ai.ImageLoader;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FaceRecognizeDrawer implements OverlayDrawer {
    
    private SpecialInfo specialInfo;
    private FaceRecognizeResult.FaceInfo[] faces;
    /**
     * One entry per face that got a label box; only these are drawn.
     */
    private List<FaceItem> faceItems = new LinkedList<>();
    private int markerWidth;
    private int markerHeight;

    private Bitmap textFrameBitmap;
    private Bitmap frameBitmap;
    private Bitmap triangleBitmap;

    /**
     * Label box size in dp, converted with ScreenUtils.dp2px each time it is passed to
     * findFreeSlot.
     */
    private int boxWidth = 194;
    private int boxHeight = 66;
    
    public FaceRecognizeDrawer(FaceRecognizeResult.FaceInfo[] faces, SpecialInfo specialInfo, int screenWidth, int screenHeight) throws SpecialInfoException {
        this.specialInfo = specialInfo;
        this.faces = faces;

        // The fields are unset in a new instance, so each drawer loads its own marker size and the
        // frame, label and triangle bitmaps.
        if (textFrameBitmap == null && frameBitmap == null) {
            markerWidth = ScreenUtils.dp2px(11.4f);
            markerHeight = ScreenUtils.dp2px(14.03f);
            frameBitmap = ImageLoader.instance.loadBitmap(R.drawable.rec_frame);
            textFrameBitmap = ImageLoader.instance.loadBitmap(R.drawable.rec_text_frame);
            triangleBitmap = ImageLoader.instance.loadBitmap(R.drawable.triangle_blue);
        }
        // Sorts the caller's array in place by ascending x, so index 0 is the leftmost face and
        // the last index is the rightmost; the loc picks below rely on this order.
        Arrays.sort(faces, new Comparator<FaceRecognizeResult.FaceInfo>() {
            @Override
            public int compare(FaceRecognizeResult.FaceInfo o1, FaceRecognizeResult.FaceInfo o2) {
                return compareByX(o1, o2);
            }
            public int compareByX(FaceRecognizeResult.FaceInfo a1, FaceRecognizeResult.FaceInfo a2) {
                return a1.x - a2.x;
            }
        });
        List<Rect> allTextRects = new LinkedList<>();
        // indices of the faces that may be labelled, chosen by position and gender
        List<Integer> picks = new LinkedList<>();
        // With loc 0 the leftmost face is picked and with loc 1 the rightmost. With loc 2 an odd
        // count picks the centre index (5 faces gives index 2) and an even count picks all but the
        // two ends (4 faces gives 1 and 2).
        if (specialInfo != null) {
            if (specialInfo.loc == 0) {
                picks.add(0);
            } else if (specialInfo.loc == 1) {
                picks.add(faces.length - 1);
            } else if (specialInfo.loc == 2) {
                if (faces.length % 2 ==0) {
                    for (int i = 1; i < faces.length - 1; i++) {
                        picks.add(i);
                    }
                } else {
                    picks.add((faces.length - 1) / 2);
                }
            }
            // A gender filter replaces the position picks. With loc 0 it picks the first matching
            // face from the left, with loc 1 the first from the right, with loc 2 the middle rule
            // filtered by gender, and with no loc every matching face.
            if (specialInfo.gender != -1) {
                picks.clear();
                if (specialInfo.loc != -1) {
                    if (specialInfo.loc == 0) {
                        int i = 0;
                        for (FaceRecognizeResult.FaceInfo face : faces) {
                            if (face.gender == specialInfo.gender) {
                                picks.add(i);
                                break;
                            }
                            i++;
                        }
                    } else if (specialInfo.loc == 1) {
                        for (int i = faces.length - 1; i >= 0; i--) {
                            if (faces[i].gender == specialInfo.gender) {
                                picks.add(i);
                                break;
                            }
                        }
                    } else if (specialInfo.loc == 2) {
                        if (faces.length % 2 == 0) {
                            for (int i = 1; i < faces.length - 1; i++) {
                                if (faces[i].gender == specialInfo.gender) {
                                    picks.add(i);
                                }
                            }
                        } else {
                            // For an odd count the centre face is used if its gender matches;
                            // otherwise any matching inner face, that is any face except the two
                            // ends, is picked.
                            if (faces[(faces.length - 1)/ 2].gender == specialInfo.gender) {
                                picks.add((faces.length - 1) / 2);
                            } else {
                                for (int i = 1; i < faces.length - 1; i++) {
                                    if (faces[i].gender == specialInfo.gender) {
                                        picks.add(i);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int i = 0;
                    for (FaceRecognizeResult.FaceInfo face : faces) {
                        if (face.gender == specialInfo.gender) {
                            picks.add(i);
                        }
                        i++;
                    }
                }
            }
        }
        // Each face is moved by half the difference between the device screen and the given screen
        // size. Device width 1920 with screenWidth 1280 adds 320 to x. The face is changed in
        // place.
        Rect[] frameRects = new Rect[faces.length];
        for (int i = 0; i < faces.length; i++) {
            faces[i].x += (ScreenUtils.screenWidth - screenWidth) / 2;
            faces[i].y += (ScreenUtils.screenHeight - screenHeight) / 2;
            frameRects[i] = new Rect();
            // The frame is the central 60% of the face box. For x 100 and width 200, left is 100 +
            // 0.2*200 = 140 and right is 140 + 120 = 260. A face at x 0 keeps its left edge at 0.
            if (faces[i].x == 0) {
                frameRects[i].left = faces[i].x;
                frameRects[i].right = (int)(frameRects[i].left + faces[i].width * 0.6f);
            } else {
                frameRects[i].left = (int)(faces[i].x - -0.4f * faces[i].width / 2f);
                frameRects[i].right = (int)(faces[i].width * 0.6f) + frameRects[i].left;
            }
            if (faces[i].y == 0) {
                frameRects[i].top = faces[i].y;
                frameRects[i].bottom = (int)(frameRects[i].top + faces[i].height * 0.6f);
            } else {
                frameRects[i].top = (int)(faces[i].y - -0.4f * faces[i].height / 2f);
                frameRects[i].bottom = (int)(faces[i].height * 0.6f) + frameRects[i].top;
            }
            // Frames of faces that will get a label are added to the obstacle list first, so no
            // label box is placed over any of them. An empty pick list means every face with a
            // name may be labelled.
            if (faces[i].name.length() != 0) {
                if ((picks.isEmpty() || picks.contains(i))) {
                    allTextRects.add(frameRects[i]);
                }
            }
        }
        // findFreeSlot runs for every frame, but its result is kept only for named, picked faces;
        // a null result leaves that face without a label.
        for (int i = 0; i < frameRects.length; i++) {
            FaceLabelLayout.Slot textRectResult = FaceLabelLayout.findFreeSlot(frameRects[i],
                    ScreenUtils.dp2px(boxWidth),
                    ScreenUtils.dp2px(boxHeight), markerWidth, markerHeight,
                    allTextRects,
                    ScreenUtils.screenWidth, ScreenUtils.screenHeight);
            Rect textRect;
            if (textRectResult != null) {
                textRect = textRectResult.rect;
            } else {
                continue;
            }
            if (faces[i].name.length() != 0) {
                if (picks.isEmpty() || picks.contains(i)) {
                    // The slot index is stored as the marker angle. The placed box joins the
                    // obstacles so later faces, in left-to-right order, avoid it.
                    faceItems.add(new FaceItem(faces[i], frameRects[i], textRect, textRectResult.index));
                    allTextRects.add(textRect);
                }
            }
        }
        // When any filter field is set, construction fails if no face was picked. It also fails if
        // some picked face did not get a label, because the pick count and the label count then
        // differ.
        if (specialInfo != null) {
            if (specialInfo.loc != -1
                    || specialInfo.gender != -1
                    || specialInfo.glasses != -1
                    || specialInfo.race != -1) {
                if (picks.size() == 0) {
                    throw new SpecialInfoException();
                }
                if (picks.size() != faceItems.size()) {
                    throw new SpecialInfoException();
                }
            }
        }
        // Reports the total number of faces and how many were labelled.
        ReportHelp.INSTANCE.reportRecShow(faces.length, faceItems.size());
    }

    public class SpecialInfoException extends Exception {
        
    }

    @Override
    public void draw(Canvas canvas) {
        // Only checks faces, which the constructor always sets; faceItems decides what is drawn.
        if (faces != null) {
            drawFaces(canvas);
        }
    }

    private void drawFaces(Canvas canvas) {
        for (FaceItem faceItem : faceItems) {
            FaceLabelLayout.drawScaledBitmap(canvas, frameBitmap,
                    faceItem.frameRect.left, faceItem.frameRect.top,
                    faceItem.frameRect.width(), faceItem.frameRect.height());
            FaceLabelLayout.drawScaledBitmap(canvas, textFrameBitmap,
                    faceItem.textRect.left, faceItem.textRect.top,
                    faceItem.textRect.width(), faceItem.textRect.height());
            drawLabel(canvas, faceItem.face, faceItem.textRect);
            // The placement computed from the slot index gives the rectangle and rotation used to
            // draw the triangle against the label box.
            FaceLabelLayout.Placement marker = FaceLabelLayout.getPlacement(faceItem.angle, faceItem.textRect, markerWidth, markerHeight);
            int indicatorHeight = triangleBitmap.getHeight();
            int indicatorWidth = triangleBitmap.getWidth();
            float scaleX = marker.rect.width() * 1f / indicatorWidth;
            float scaleY = marker.rect.height() * 1f / indicatorHeight;
            // Post operations apply in order: scale the bitmap to the marker size, move it to the
            // marker's top-left, then rotate it about the marker centre in canvas coordinates.
            // Changing the order would rotate around the wrong point.
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(marker.rect.left, marker.rect.top);
            matrix.postRotate(marker.angle, marker.rect.centerX(), marker.rect.centerY());
            canvas.drawBitmap(triangleBitmap, matrix, new Paint());
        }
    }
    
    private void drawLabel(Canvas canvas, FaceRecognizeResult.FaceInfo face, Rect textRect) {
        int padding = ScreenUtils.dp2px(12);
        int topPadding = ScreenUtils.dp2px(9);
        // The name area is 167 by 22 dp, inset 12 dp from the left and 9 dp from the top of the
        // label box.
        Rect nameRect = new Rect(textRect.left + padding, textRect.top + topPadding,
                textRect.left + padding + ScreenUtils.dp2px(167f),
                textRect.top + topPadding + ScreenUtils.dp2px(22f));
        int fontSize = ScreenUtils.dp2px(22f);
        Paint textPaint = new TextPaint();
        textPaint.setColor(Color.rgb(0x6c, 0x82, 0xab));
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        int nameWidth = nameRect.width();
        CharSequence name = TextUtils.ellipsize(face.name, new TextPaint(textPaint),
                nameWidth, TextUtils.TruncateAt.END);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float top = metrics.top;
        float bottom = metrics.bottom;
        // Subtracting the average of the font's top and bottom centres the glyph box vertically.
        // With top -20, bottom 5 and centre 100, the baseline is 107.
        int nameBaseline = (int) (nameRect.centerY() - top / 2 - bottom / 2);
        canvas.drawText(name.toString(), nameRect.left, nameBaseline, textPaint);

        int count = 0;
        int i;
        String people;
        // Occupation text is drawn beside the name only for names of at most five characters after
        // ellipsizing; longer names use the whole line.
        if (name.length() <= 5) {
            int smallTextSize = ScreenUtils.dp2px(10);
            textPaint.setTextSize(smallTextSize);
            people = face.occupation;
            i = 0;
            // keep at most the first two entries separated by '、'
            while (i < people.length() && people.contains("、")) {
                if (count == 2) {
                    // On reaching the third entry, i is just past the second separator, so i - 1
                    // drops that separator; "A、B、C" becomes "A、B".
                    people = people.substring(0, i - 1);
                    break;
                }
                if (people.charAt(i) == '、') {
                    count++;
                }
                i++;
            }
            int firstLineOffset = ScreenUtils.dp2px(9);
            // Width left for the people text after the name, estimated as one font size per name
            // character plus one more, e.g. 3 characters at 22px leave nameWidth minus 88.
            int secondLineAvailWidth = nameWidth - (name.length() + 1) * fontSize;
            TextPaint assistPaint = new TextPaint(textPaint);
            CharSequence peopleText = TextUtils.ellipsize(people, assistPaint, secondLineAvailWidth, TextUtils.TruncateAt.END);
            // The occupation starts one font size per name character plus 9 dp to the right of the
            // name, on the same baseline, in the 10 dp size set above.
            canvas.drawText(peopleText.toString(), nameRect.left + name.length() * fontSize + firstLineOffset, nameBaseline, textPaint);
        }

        // save and restore keep the translation below local to the summary, so later drawing on
        // this canvas is not shifted.
        canvas.save();
        TextPaint introPaint = new TextPaint();
        int smallSize = ScreenUtils.dp2px(8);
        introPaint.setTextSize(smallSize);
        introPaint.setColor(Color.rgb(0x87, 0x87, 0x87));
        introPaint.setAntiAlias(true);
        String intro = face.summary;
        int maxWidth = ScreenUtils.dp2px(173);
        StaticLayout introLayout = StaticLayout.Builder.obtain(intro, 0, intro.length(), introPaint, maxWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0f, 1.1f)
                .setIncludePad(true).setEllipsize(TextUtils.TruncateAt.END).setEllipsizedWidth(maxWidth).setMaxLines(2).build();
        // Starts the summary one name font size plus 4 dp below the top of the name area, just
        // under the name line.
        canvas.translate(nameRect.left, nameRect.top + fontSize + ScreenUtils.dp2px(4));
        introLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Ties a face to its frame, its label box and the slot index from findFreeSlot, which
     * getPlacement later reads as the marker angle.
     */
    private class FaceItem {
        FaceRecognizeResult.FaceInfo face;
        Rect frameRect;
        Rect textRect;
        int angle;

        FaceItem(FaceRecognizeResult.FaceInfo face, Rect frameRect, Rect textRect, int angle) {
            this.face = face;
            this.frameRect = frameRect;
            this.textRect = textRect;
            this.angle = angle;
        }
    }
}
