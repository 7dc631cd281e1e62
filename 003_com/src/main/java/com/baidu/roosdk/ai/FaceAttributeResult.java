/*
 * Turns a face-detection JSON reply into an array of FaceAttribute objects, one per entry of its
 * "result" array, which getFaces then returns. parse must run first; until then getFaces returns
 * null. A JSONException is caught and printed, so a bad entry leaves that slot and every later one
 * null.
 */
package com.baidu.roosdk.ai;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAttributeResult {//人脸检测的类
    private FaceAttribute[] faces;
    public void parse(JSONObject result) {
        try {
            JSONArray facelist = result.getJSONArray("result");//返回结果获取
            // The count comes from result_num, not from the array's length; a count larger than
            // the array makes getJSONObject throw partway through the loop.
            int faceNum = result.getInt("result_num");//解析结果数量
            faces = new FaceAttribute[faceNum];
            for(int i = 0;i < faceNum;i++) {//依次保存结果
                JSONObject inface = facelist.getJSONObject(i);//解析第i个人脸结果
                JSONObject location = inface.getJSONObject("location");//获取location
                faces[i] = new FaceAttribute(
                    location.getString("left"),
                    location.getString("top"),
                    location.getString("width"),
                    location.getString("height"),
                    inface.getDouble("age"),
                    inface.getString("gender").compareTo("male") == 0?0:1,
                    inface.getDouble("beauty"),
                    inface.getDouble("glasses_probability") > 0.8f?inface.getInt("glasses"):0,
                    inface.getDouble("expression_probablity") > 0.8f?inface.getInt("expression"):0,
                    inface.getInt("rotation_angle")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FaceAttribute[] getFaces() {//获取检测结果
        return faces;
    }

    public class FaceAttribute {//单个人脸的检测属性
        int index;
        Rect location;
        int left, top;
        public int width;
        int height;
        public int age;
        public int beauty;
        int glasses;
        int expression;
        int rotation;//旋转角度
        int gender;

        void setIndex(int index) {
            this.index = index;
        }

        void setLocation(Rect loc) {
            this.location = loc;
        }

        FaceAttribute(String left, String top, String width, String height,
                      double age, int male, double beauty, int glass, int expression, int angle) {
            // Integer.valueOf throws NumberFormatException, not JSONException, for a value such as
            // "12.5", so the catch in parse does not handle it.
            this.left = Integer.valueOf(left);//存储识别人脸x轴起始位置
            this.top = Integer.valueOf(top);
            this.width = Integer.valueOf(width);
            this.height = Integer.valueOf(height);
            this.age = (int) age;
            // Example: a raw beauty of 64 gives a square root of 8, times 10, stored as 80; a raw
            // 50 gives 70.7, truncated to 70.
            this.beauty = (int) (Math.sqrt(beauty) * 10.0);//美貌值为百度值的平方根*10
            this.glasses = glass;
            this.expression = expression;
            this.rotation = angle;
            this.gender = male;
        }
    }
}
