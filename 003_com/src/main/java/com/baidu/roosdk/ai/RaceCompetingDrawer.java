/*
 * Builds and paints a ranked face-score overlay. The constructor moves each face into screen
 * coordinates and enlarges it. It then ranks faces by beauty, with equal scores sharing a rank,
 * and reserves room for the first- and last-place header images. Next it asks FaceLabelLayout for
 * a free text-box spot per face and picks a caption from the static list by face count, rank,
 * gender, glasses and expression. The resulting FaceSlot list, sorted by rank, is the only state
 * that draw reads; draw paints headers, rank-colored face frames, text boxes and arrows from it.
 */
package com.baidu.roosdk.ai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.baidu.common.LogUtils;
import com.baidu.common.ScreenUtils;
import com.baidu.recimage.SpecialInfo;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.R;
import com.baidu.ai.ImageLoader;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 赛马抬头标签Drawer，根据人脸分数进行排名
 */
public class RaceCompetingDrawer implements OverlayDrawer {
    private SpecialInfo specialInfo;
    /**
     * Captions are addressed by absolute position through a start offset and a group size in
     * pickTauntForFace. Entries 0–7 serve a lone face, 8–23 two faces, 24–47 first place, 48–55
     * middle ranks and 56–79 last place among three or more faces. Inserting or removing an entry
     * shifts every later group.
     */
    private static final List<String> taunts;
    static {
        taunts = new LinkedList<>();
        taunts.add("没有对手\n无敌是多么寂寞空虚冷~");
        taunts.add("木有对手，也木有对象\n汪！");
        taunts.add("一个人的比赛，独孤求败~");
        taunts.add("你打败了最强的对手\n你自己");
        taunts.add("一个人\n你就是当之无愧的冠军！");
        taunts.add("妹子你的对手呢~");
        taunts.add("这是一场只有胜利者的比赛，\n恭喜你，你赢了！");
        taunts.add("你就是super女神！\n屏幕只属于你一人~");
        taunts.add("一不小心，你的颜值\n打败了全图50%的人！");
        taunts.add("你最帅是因为\n另一个人颜值没你高");
        taunts.add("疯狂给这位帅哥打call！");
        taunts.add("长得好看说什么都对！");
        taunts.add("你的颜值打败了\n全图50%的人！");
        taunts.add("你最美是因为\n另一个人颜值没你高");
        taunts.add("长得好，不如对手选得好~");
        taunts.add("怎么有人美得如此沉鱼落雁、\n闭月羞花、惊天动地...");
        taunts.add("差一名你就是冠军~");
        taunts.add("换个姿势再比一次！");
        taunts.add("恭喜你，荣获亚军！\n鼓掌！撒花！");
        taunts.add("萝卜青菜各有所爱\n心不塞~");
        taunts.add("输给第一名，“虽败犹荣”");
        taunts.add("同是颜值担当者\n相逢何必较高下~");
        taunts.add("再差你也是亚军~");
        taunts.add("没事的\n第一名应该是有黑幕");
        taunts.add("不戴眼镜是帅\n戴了眼镜是double帅");
        taunts.add("我喜欢你的眼镜后面\n看着我的你的眼");
        taunts.add("黑超、帅脸、大长腿\n谁见都想亲一嘴");
        taunts.add("挡不住，我有墨镜我超酷");
        taunts.add("爱笑的帅哥颜值自然高");
        taunts.add("放着我来\n这个笑容由我来守护~");
        taunts.add("你笑起来的样子很好看\n不像我，正相反");
        taunts.add("如果我爱上，你的笑容\n要怎么收藏？");
        taunts.add("貌比潘安，颜如宋玉\n说的就是你！");
        taunts.add("帅哥我要给你生猴子");
        taunts.add("又帅又man又暖男\n看得人家好喜番");
        taunts.add("帅脸霸屏，舔屏不能停");
        taunts.add("不戴眼镜是美\n戴了眼镜是double美");
        taunts.add("你戴眼镜的样子\n让我想起我的初恋。");
        taunts.add("墨镜遮住了你黑色的眼睛\n却遮不住你逆天的容颜");
        taunts.add("墨镜遮不住你的明眸善睐");
        taunts.add("你眼睛会笑，弯成一道桥");
        taunts.add("这个小姐姐的笑容\n由我来守护！");
        taunts.add("要微笑，不大笑\n鱼尾纹不要！");
        taunts.add("美人千古一笑\n青山迎风醉倒");
        taunts.add("吼~我认为这个颜值比拼\n毫无意义！");
        taunts.add("下届维密你开场");
        taunts.add("美得不像实力派");
        taunts.add("怎么有人美得如此沉鱼落雁、\n闭月羞花、惊天动地...");
        taunts.add("谢谢袋鼠遥控留给我\n更帅的空间");
        taunts.add("还好还好不是最后一名就行");
        taunts.add("太帅不好，这样刚好");
        taunts.add("此人相貌平平");
        taunts.add("一般一般，港姐第三");
        taunts.add("你距离四千年一遇的美女\n还差一千年");
        taunts.add("还好还好不是最后一名就行");
        taunts.add("国际脸孔世界通用");
        taunts.add("透过你的眼镜\n我get到你的才华");
        taunts.add("都瞎了吧\n我的眼镜借你们瞅瞅");
        taunts.add("第一名是谁？\n我戴了墨镜我看不清");
        taunts.add("墨镜颜值得分：99分");
        taunts.add("呵呵，我要用微笑\n来化解这世上的攀比");
        taunts.add("你不是真正的快乐");
        taunts.add("笑是真的不是我逞强");
        taunts.add("别再笑了，眼泪都快掉了");
        taunts.add("你长的跟身份证上一模一样");
        taunts.add("相貌无所谓\n重要的是心灵美");
        taunts.add("你是个好人");
        taunts.add("什么？我最后一名？\n你们都瞎了吧？");
        taunts.add("一白遮百丑\n眼镜毁所有");
        taunts.add("这副眼镜在你的脸上\n看上去价值一个亿~");
        taunts.add("高冷的墨镜都拯救不了\n你的排名...");
        taunts.add("“恐龙”墨镜代言人");
        taunts.add("黑凤梨，那双眼动人\n笑声也迷yin~");
        taunts.add("笑得像个200多斤的孩子");
        taunts.add("仿佛听见了你杠铃般的笑声~");
        taunts.add("笑是真的不是我逞强");
        taunts.add("看到你的脸想起两个城市：\n大连、太原");
        taunts.add("美得只剩下才华");
        taunts.add("好的，你们最美，我很好...");
        taunts.add("你看上去温柔贤淑、满腹才\n华、宜室宜家、知书达理~");
    }
    /**
     * Only used to choose the starting offset inside a caption group in pickTaunt.
     */
    private Random random = new Random();
    private Bitmap triangleBitmap; // 箭头的bitmap
    private Bitmap frameBitmap; // 框框
    private Bitmap yanwangBitmap; // 颜王标签
    private Bitmap xinsaiBitmap; // 最后一名标签

    /**
     * One face that received a label spot; the constructor builds these only when FaceLabelLayout
     * finds room for the text box.
     */
    private class FaceSlot {
        FaceSlot(FaceAttributeResult.FaceAttribute face, Rect slotRect, Rect boxRect, int angle, String text) {
            this.face = face;
            this.slotRect = slotRect;
            this.boxRect = boxRect;
            this.angle = angle;
            this.text = text;
        }

        FaceAttributeResult.FaceAttribute face;

        /** 膨胀后的脸的位置 */
        Rect slotRect;

        /** 外层的框 */
        Rect boxRect;

        /** 文字 */
        String text;

        /** 标注框相对脸的方位，用于计算箭头 */
        int angle;
    }

    /**
     * Filled once by the constructor and sorted by rank ascending; drawAll relies on that order,
     * because its last element holds the lowest placed rank.
     */
    private List<FaceSlot> slots = new LinkedList<>();

    /**
     * Face frame colors by rank: red for rank 0, blue for the last placed rank, gray for
     * everything else.
     */
    private Bitmap redBitmap;

    private Bitmap blueBitmap;

    private Bitmap grayBitmap;

    /**
     * Arrow size in pixels, given both to findFreeSlot and to getPlacement so that the gap
     * reserved beside a box matches the arrow drawn there.
     */
    private int markerWidth;

    private int markerHeight;

    /**
     * Modifies the passed faces and array: it shifts left/top, sets location and index, and leaves
     * the array sorted by left edge. At least one face is needed, since maxIndex reads the last
     * array element.
     */
    public RaceCompetingDrawer(FaceAttributeResult.FaceAttribute[] facesAttributes, SpecialInfo specialInfo, int overlayViewWidth, int overlayViewHeight) {
        this.specialInfo = specialInfo;
        slots.clear();
        // On a new instance these fields are all still null, so the bitmaps and arrow size are
        // loaded here for each drawer.
        if (redBitmap == null && frameBitmap == null  && blueBitmap == null && grayBitmap == null) {
            redBitmap = ImageLoader.instance.loadBitmap(R.drawable.bk_hong);
            blueBitmap = ImageLoader.instance.loadBitmap(R.drawable.bk_lan);
            grayBitmap = ImageLoader.instance.loadBitmap(R.drawable.bk_hui);
            frameBitmap = ImageLoader.instance.loadBitmap(R.drawable.competing_text_frame);
            yanwangBitmap = ImageLoader.instance.loadBitmap(R.drawable.yanwang);
            xinsaiBitmap = ImageLoader.instance.loadBitmap(R.drawable.xinsai);
            triangleBitmap = ImageLoader.instance.loadBitmap(R.drawable.triangle_black);
            markerWidth = ScreenUtils.dp2px(11.4f);
            markerHeight = ScreenUtils.dp2px(14.03f);
        }
        // Occupied areas, in order: every enlarged face, then the header areas, then each placed
        // text box, so that later faces avoid all earlier boxes.
        List<Rect> usedRect = new LinkedList<>();
        for (FaceAttributeResult.FaceAttribute face : facesAttributes) {
            // Centers the overlay view's coordinates on the screen. For example, with a 1080 px
            // screen and a 1000 px view, 40 is added to left.
            face.left += (ScreenUtils.screenWidth - overlayViewWidth) / 2;
            face.top += (ScreenUtils.screenHeight - overlayViewHeight) / 2;

            Rect location = new Rect();
            // 第一步，膨胀脸到1.1倍
            location.left = (int) (face.left - face.width * 0.1f / 2f);
            location.top = (int) (face.top - face.height * 0.1f / 2f);
            location.right = location.left + (int) (face.width * 1.1f);
            location.bottom = location.top + (int) (face.height * 1.1f);
            // 整体上移10%的高度
            int textDeltaHeight = (int) (location.height() * 0.1f);
            location.top -= textDeltaHeight;
            location.bottom -= textDeltaHeight;
            usedRect.add(location);
            face.setLocation(location);
        }

        // Sorting by score descending lets the next loop assign ranks by comparing neighbours.
        Arrays.sort(facesAttributes, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareScoreDesc((FaceAttributeResult.FaceAttribute) o1, (FaceAttributeResult.FaceAttribute) o2);
            }

            /** 比较：颜值降序 */
            public int compareScoreDesc(FaceAttributeResult.FaceAttribute a, FaceAttributeResult.FaceAttribute b) {
                return b.beauty - a.beauty;
            }
        });
        // index是从0开始的
        int index = 0;
        // Dense ranking: scores 90, 90, 75, 60 give indices 0, 0, 1, 2. Equal scores share a rank,
        // and the next distinct score is only one rank lower.
        for (int i = 0; i < facesAttributes.length; i++) {
            if (i >= 1 && facesAttributes[i].beauty != facesAttributes[i - 1].beauty) {
                index++;
            }
            facesAttributes[i].setIndex(index);
        }
        // 统计最大名次
        final int maxIndex = facesAttributes[facesAttributes.length - 1].index;

        for (int i = 0; i < facesAttributes.length; i++) {
            // Reserves the header image area above the face so text boxes will not cover it. These
            // sizes and positions must match the ones drawAll uses for yanwangBitmap and
            // xinsaiBitmap.
            if (facesAttributes[i].index == 0) {
                // 如果是第一名，长宽放大一些
                int labelWidth = ScreenUtils.dp2px(180f - 2f);
                int labelHeight = ScreenUtils.dp2px(68f - 1f);

                int left = facesAttributes[i].location.centerX() - labelWidth / 2;
                int top = facesAttributes[i].location.top - labelHeight;

                usedRect.add(new Rect(left, top, left + labelWidth, top + labelHeight));
            } else if (i >= 1 && facesAttributes[i].index == facesAttributes[facesAttributes.length - 1].index) {
                int labelWidth = ScreenUtils.dp2px(120f);
                int labelHeight = ScreenUtils.dp2px(70.5f);

                int left = facesAttributes[i].location.centerX() - labelWidth / 2;
                int top = facesAttributes[i].location.top - labelHeight;

                usedRect.add(new Rect(left, top, left + labelWidth, top + labelHeight));
            }
        }


        // 从左到右依次为脸标注台词
        Arrays.sort(facesAttributes, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareXAscending((FaceAttributeResult.FaceAttribute) o1, (FaceAttributeResult.FaceAttribute) o2);
            }
            /** 比较：X升序 */
            public int compareXAscending(FaceAttributeResult.FaceAttribute a, FaceAttributeResult.FaceAttribute b) {
                // Ordering by left edge makes faces claim label spots from left to right.
                return a.left - b.left;
            }
        });

        // 已使用的几个词条
        LinkedList<Integer> usedTaunts = new LinkedList<>();
        for (int i = 0; i < facesAttributes.length; i++) {
            // Requests a text box 106.67 dp wide and 45 dp tall next to the face, with room for
            // the arrow, that avoids every rect in usedRect and stays within the screen.
            FaceLabelLayout.Slot slot = FaceLabelLayout.findFreeSlot(facesAttributes[i].location,
                    ScreenUtils.dp2px(106.67f),
                    ScreenUtils.dp2px(135f / 3f),
                    markerWidth, markerHeight, usedRect, ScreenUtils.screenWidth, ScreenUtils.screenHeight);
            // A face without a spot is only logged. It gets no FaceSlot, so nothing is drawn for
            // it and it does not count toward slots.size() in the report.
            if (slot != null) { // 找到标注位置了
                Rect markRect = slot.rect;
                usedRect.add(markRect);
                LogUtils.d("RaceCompetingDrawer", "face : " + i);
                // i indexes the x-sorted array, which is the order pickTauntForFace reads gender
                // and other attributes from.
                String text = pickTauntForFace(i, facesAttributes[i].index, 0, maxIndex, facesAttributes, usedTaunts);
                slots.add(new FaceSlot(facesAttributes[i],
                        facesAttributes[i].location,
                        markRect,
                        slot.index,
                        text));
            } else { // 走投无路了～
                LogUtils.e("RaceCompetingDrawer", "crash face");
            }

        }

        // Rank order puts the lowest placed rank last, which is what drawAll compares against.
        Collections.sort(slots, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareIndex((FaceSlot) o1, (FaceSlot) o2);
            }

            /** 比较：index升序 */
            public int compareIndex(FaceSlot a, FaceSlot b) {
                return a.face.index - b.face.index;
            }

        });

        // Reports how many faces were detected and how many received a label.
        ReportHelp.INSTANCE.reportLooksShow(facesAttributes.length, slots.size());
    }

    /**
     * Starts at a random position inside the group and scans it cyclically for the first entry not
     * yet used. For example, with start 24, size 2 and seed 37, seque is 1, so it tries 25 and
     * then 24.
     */
    private String pickTaunt(int start, int size, List<Integer> usedTaunts) {
        int seed = random.nextInt(100);
        int seque = seed % size;

        for (int i = 0; i < size; i++) {
            int nextIndex = (seque + i) % size;
            if (!usedTaunts.contains(start + nextIndex)) {
                usedTaunts.add(start + nextIndex);
                return taunts.get(start + nextIndex);
            }
        }
        // When every entry in the group is already used, it returns the randomly chosen one again,
        // so repeats are possible.
        return taunts.get(seque + start);
    }

    /**
     * Chooses the caption group in this order: number of faces first, then rank, then gender, then
     * glasses, and expression last.
     */
    private String pickTauntForFace(int i, int index, int match,
                                    int maxIndex, FaceAttributeResult.FaceAttribute[] facesAttributes, List<Integer> usedTaunts) {
        // A lone face: gender 0 draws from entries 0–3, any other gender from 4–7.
        if (facesAttributes.length == 1) { // 落单单人模式
            if (facesAttributes[i].gender == 0) {
                return pickTaunt(0, 4, usedTaunts);
            } else {
                return pickTaunt(4, 4, usedTaunts);
            }
        } else if (facesAttributes.length == 2) {
            if (index == 0) {
                if (facesAttributes[i].gender == 0) { // 根据性别单挑
                    return pickTaunt(8, 4, usedTaunts);
                } else {
                    return pickTaunt(12, 4, usedTaunts);
                }
            } else {
                if (facesAttributes[i].gender == 0) {
                    return pickTaunt(16, 4, usedTaunts);
                } else {
                    return pickTaunt(20, 4, usedTaunts);
                }
            }
        } else if (index == 0) { // 赛马模式第一名
            if (facesAttributes[i].gender == 0) { // 男性
                if (facesAttributes[i].glasses == 1) {
                    return pickTaunt(24, 2, usedTaunts);
                } else if (facesAttributes[i].glasses == 2) {
                    return pickTaunt(26, 2, usedTaunts);
                } else if (facesAttributes[i].expression >= 1) { // 笑
                    return pickTaunt(28, 4, usedTaunts);
                } else { // 不笑
                    return pickTaunt(32, 4, usedTaunts);
                }
            } else { // 女性
                if (facesAttributes[i].glasses == 1) {
                    return pickTaunt(36, 2, usedTaunts);
                } else if (facesAttributes[i].glasses == 2) {
                    return pickTaunt(38, 2, usedTaunts);
                } else if (facesAttributes[i].expression >= 1) { // 笑
                    return pickTaunt(40, 4, usedTaunts);
                } else { // 不笑
                    return pickTaunt(44, 4, usedTaunts);
                }
            }
        } else if (index == maxIndex) { // 赛马模式最后一名
            if (facesAttributes[i].gender == 0) { // 男性
                if (facesAttributes[i].glasses == 1) {
                    return pickTaunt(56, 2, usedTaunts);
                } else if (facesAttributes[i].glasses == 2) {
                    return pickTaunt(58, 2, usedTaunts);
                } else if (facesAttributes[i].expression >= 1) { // 笑
                    return pickTaunt(60, 4, usedTaunts);
                } else { // 不笑
                    return pickTaunt(64, 4, usedTaunts);
                }
            } else { // 女性
                if (facesAttributes[i].glasses == 1) {
                    return pickTaunt(68, 2, usedTaunts);
                } else if (facesAttributes[i].glasses == 2) {
                    return pickTaunt(70, 2, usedTaunts);
                } else if (facesAttributes[i].expression >= 1) { // 笑
                    return pickTaunt(72, 4, usedTaunts);
                } else { // 不笑
                    return pickTaunt(76, 4, usedTaunts);
                }
            }
        } else {
            if (facesAttributes[i].gender == 0) { // 中间帅哥
                return pickTaunt(48, 4, usedTaunts);
            } else { // 中间美女
                return pickTaunt(52, 4, usedTaunts);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawAll(canvas);
    }

    /**
     * Lays out the text box: a top row with the small label, the large pink score, the unit and
     * the age, then the caption lines centered below. The paint ends at 8 dp black, which is the
     * style used for the caption.
     */
    private void drawFaceLabel(Canvas canvas, FaceSlot faceTag, Rect labelRect) {
        FaceAttributeResult.FaceAttribute face = faceTag.face;
        TextPaint textPaint;
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float textSize = ScreenUtils.dp2px(8.0f);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // The top row is 8 dp from the box's left edge and spans 5 to 18.3 dp from its top. Its
        // width is only the measured label width.
        float smallTextWidth = textPaint.measureText("颜值");
        Rect smallRect = new Rect(labelRect.left + ScreenUtils.dp2px(8.0f),
                labelRect.top + ScreenUtils.dp2px(5.0f),
                (int)(labelRect.left + ScreenUtils.dp2px(8.0f) + smallTextWidth),
                labelRect.top + ScreenUtils.dp2px(18.3f));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Font top is negative and bottom positive, so subtracting their mean from the rect center
        // centers the glyphs. For example, with top -30 and bottom 8, base is centerY + 11.
        int base = (int) (smallRect.centerY() - top / 2 - bottom / 2);
        canvas.drawText("颜值", smallRect.left, base, textPaint);
        textPaint.setColor(Color.rgb(249, 101, 125));
        textSize = ScreenUtils.dp2px(14.6f);
        textPaint.setTextSize(textSize);
        // The score uses the same baseline as the label, although its font is larger, so the two
        // share one line.
        canvas.drawText(face.beauty+"", smallRect.left + smallTextWidth, base, textPaint);

        float beautyTextWidth = textPaint.measureText(face.beauty+"");
        textPaint.setColor(Color.BLACK);
        textSize = ScreenUtils.dp2px(8.0f);
        textPaint.setTextSize(textSize);
        canvas.drawText("分", smallRect.left + smallTextWidth + beautyTextWidth, base, textPaint);
        String ageStr = "目测" +face.age + "岁";
        // The age starts at a fixed 41.6 dp after the label, whatever the width of the score.
        canvas.drawText(ageStr, smallRect.left + smallTextWidth + ScreenUtils.dp2px(41.6f), base, textPaint);

        // Captions store their line breaks as \n; each line is measured and centered on the box's
        // horizontal center.
        String[] lines = faceTag.text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            float textWidth = textPaint.measureText(lines[i]);
            Rect textRect;
            // A single line is pushed 4.5 dp lower than the first of several lines. Multiple lines
            // stack in 12 dp rows starting 20 dp below the box top.
            if (lines.length == 1) {
                textRect = new Rect((int)(labelRect.centerX() - textWidth / 2),
                        labelRect.top + ScreenUtils.dp2px(20.0f) + ScreenUtils.dp2px(4.5f),
                        (int)(labelRect.centerX() - textWidth / 2 + textWidth),
                        labelRect.top + ScreenUtils.dp2px(20.0f) + ScreenUtils.dp2px(12.0f) + ScreenUtils.dp2px(4.5f));
            } else {
                textRect = new Rect((int) (labelRect.centerX() - textWidth / 2),
                        labelRect.top + ScreenUtils.dp2px(20.0f) + ScreenUtils.dp2px(12.0f) * i,
                        (int) ((labelRect.centerX() - textWidth / 2) + textWidth),
                        labelRect.top + ScreenUtils.dp2px(20.0f) + ScreenUtils.dp2px(12.0f) + ScreenUtils.dp2px(12.0f) * i);
            }
            // top and bottom were captured at the 8 dp size, which matches the size the captions
            // are drawn at.
            base = (int) (textRect.centerY() - top / 2 - bottom / 2);
            canvas.drawText(lines[i], textRect.left, base, textPaint);
        }
    }

    /**
     * Draws in two passes. Every header image is drawn first, and each slot's face frame, text box
     * and arrow are drawn after, so these cover headers wherever they overlap.
     */
    private void drawAll(Canvas canvas) {
        if (slots.isEmpty()) {
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            // Same size and position as the area the constructor reserved. The image is rotated by
            // the face rotation around the face rect's top-left corner.
            if (slots.get(i).face.index == 0) {
                int labelWidth = ScreenUtils.dp2px(180f - 2f);
                int labelHeight = ScreenUtils.dp2px(68f - 1f);

                int left = slots.get(i).slotRect.centerX() - labelWidth / 2;
                int top = slots.get(i).slotRect.top - labelHeight;
                FaceLabelLayout.drawRotatedBitmapAround(canvas, yanwangBitmap, left, top,
                        labelWidth,
                        labelHeight,
                        slots.get(i).face.rotation, slots.get(i).slotRect.left, slots.get(i).slotRect.top);
            } else if (i >= 1 && slots.get(i).face.index == slots.get(slots.size() - 1).face.index) {
                int labelWidth = ScreenUtils.dp2px(120f);
                int labelHeight = ScreenUtils.dp2px(70.5f);
                int left = slots.get(i).slotRect.centerX() - labelWidth / 2;
                int top = slots.get(i).slotRect.top - labelHeight;
                FaceLabelLayout.drawRotatedBitmapAround(canvas, xinsaiBitmap, left, top,
                        labelWidth,
                        labelHeight,
                        slots.get(i).face.rotation, slots.get(i).slotRect.left, slots.get(i).slotRect.top);
            }
        }
        // Second pass: per slot, a frame colored by rank, then the text box, its contents and the
        // arrow.
        for (int i = 0; i < slots.size(); i++) {
            Bitmap bk;
            if (slots.get(i).face.index == 0) {
                bk = redBitmap;
            } else if (i >= 1 && slots.get(i).face.index == slots.get(slots.size() - 1).face.index) {
                bk = blueBitmap;
            } else {
                bk = grayBitmap;
            }

            // The frame is stretched over the enlarged face rect and rotated with the face.
            FaceLabelLayout.drawRotatedBitmap(canvas, bk,
                    slots.get(i).slotRect.left,
                    slots.get(i).slotRect.top,
                    slots.get(i).slotRect.width(), slots.get(i).slotRect.height(), slots.get(i).face.rotation);

            Rect boxRect = slots.get(i).boxRect;
            // A slot without a box gets only its face frame.
            if (boxRect == null) {
                continue;
            }
            FaceLabelLayout.drawScaledBitmap(canvas, frameBitmap,
                        boxRect.left, boxRect.top,
                        boxRect.width(), boxRect.height());

            LogUtils.d("RaceCompetingDrawer", "face : " + i);
            drawFaceLabel(canvas, slots.get(i), boxRect);
            // The slot's side index from findFreeSlot sets where the arrow sits beside the box and
            // which way it turns.
            FaceLabelLayout.Placement placement = FaceLabelLayout.getPlacement(slots.get(i).angle, slots.get(i).boxRect, markerWidth, markerHeight);

            // 画箭头
            int height = triangleBitmap.getHeight();
            int width = triangleBitmap.getWidth();

            // Scales the bitmap to the placement size. For example, a 40×50 px triangle in a 30×37
            // px placement gives factors 0.75 and 0.74.
            float xScale = (placement.rect.width() * 1.0f / width);
            float yScale = (placement.rect.height() * 1.0f / height);

            // 缩放、平移并旋转箭头
            Matrix matrix = new Matrix();
            // The order matters: scale, then move to the placement's corner, then rotate about the
            // placement's center. Rotating before translating would pivot around the canvas origin
            // instead.
            matrix.postScale(xScale, yScale);
            matrix.postTranslate(placement.rect.left, placement.rect.top);
            matrix.postRotate(placement.angle, placement.rect.centerX(), placement.rect.centerY());

            canvas.drawBitmap(triangleBitmap, matrix, new Paint());
        }
    }
}
