/*
 * Turns a face-recognition reply into one FaceInfo per face: "data" and its "face_info" arrive as
 * JSON text and are parsed again, then each face keeps its box and, when a "baike" entry exists, a
 * name, birth, occupation, summary and gender. Unicode escapes in name, birth and summary are
 * decoded and the summary is shortened to about 100 characters. parse must run before getFaces; a
 * caught JSONException leaves the failing slot and later ones null.
 */
package com.baidu.roosdk.ai;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.common.Logger2;

public class FaceRecognizeResult {
    //人脸识别返回结果类
    private FaceInfo [] faces;
    public void parse(JSONObject result) {
        //对result进行解析，并保存结果
        try {
            JSONObject data = new JSONObject(result.getString("data"));//解析data内容
            int faceNum = data.getInt("face_num");//获取识别结果数量
            JSONArray faceInfo = new JSONArray(data.getString("face_info"));//获取识别结果
            faces = new FaceInfo[faceNum];
            for(int i = 0;i < faceNum;i++) {
                JSONObject inface = faceInfo.getJSONObject(i);//第i个人脸的识别结果
                if(inface.has("baike")) {
                    JSONObject face = new JSONObject(inface.getString("baike"));//百科信息
                    faces[i] = new FaceInfo(
                        inface.getInt("face_x"),
                        inface.getInt("face_y"),
                        inface.getInt("face_w"),
                        inface.getInt("face_h"),
                        face.has("ne")?face.getString("ne"):"",//如果有姓名，返回姓名
                        face.has("birth")?face.getString("birth"):"",//如果有出生年月，返回出生年月
                        face.has("zy")?face.getString("zy"):"",//返回职业
                        face.has("abstract")?face.getString("abstract"):"",//返回摘要
                        face.getString("gender").compareTo("male") == 0?0:1//返回性别
                    );
                }
                else {
                    Logger2.log("FaceRecognizeInfo", "no baike");
                    faces[i] = new FaceInfo(
                        inface.getInt("face_x"),
                        inface.getInt("face_y"),
                        inface.getInt("face_w"),
                        inface.getInt("face_h"),
                            "", "", "", "", -1);//没有百科信息，只保存人脸位置
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FaceInfo[] getFaces() {//获取faces结果
        return faces;
    }

    public class FaceInfo {
        int x;
        int y;
        public int width;
        int height;
        public String name;
        String birth;
        String occupation;
        String summary;
        int gender;
        //FaceInfo的初始化，解码识别结果里的Unicode字符
        FaceInfo(int x, int y, int width, int height,
            String name, String birth, String occupation, String summary, int gender) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            // occupation is stored as received, without the escape decoding the other texts get.
            this.occupation = occupation;
            this.gender = gender;
            this.name = decodeUnicode(name);
            this.birth = decodeUnicode(birth);
            // truncate reads the name field, so name must be assigned before this line.
            this.summary = truncate(decodeUnicode(summary), 100);//截取摘要的前100个字
        }

        /**
         * Replaces each literal backslash and u followed by four hex digits with that character,
         * so backslash, u, 0041 becomes A; null or empty input gives an empty string.
         */
        private String decodeUnicode(String unicodeStr) {
            String decodeStr = "";
            if (unicodeStr != null && !unicodeStr.isEmpty()) {
                Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");//Unicode字符解码
                Matcher m = p.matcher(unicodeStr);
                decodeStr = unicodeStr;
                while (m.find()) {
                    int ch = Integer.parseInt(m.group(2), 16);//将十六进制码转为字符
                    // String.replace swaps every copy at once, so a repeated escape found again
                    // later replaces nothing more.
                    decodeStr = decodeStr.replace(m.group(1), (char) ch + "");
                }
            }
            return decodeStr;
        }

        /**
         * If the text is longer than length and name appears at or before the first full-width
         * comma, everything through that comma is dropped; the rest is cut to length characters
         * plus "...", so results can reach length + 3. Example: a 150-character summary with that
         * comma at position 4 loses 5 characters, leaving 145, then becomes 100 plus "...". With
         * no comma indexOf gives -1 and nothing is dropped; length 0 turns shortening off.
         */
        private String truncate(String str, int length) {
            if(str != null && !str.isEmpty()){
                if(length != 0 && length < str.length()){
                    int index = str.indexOf("，");//在字符串里面查找逗号
                    if(str.indexOf(name) >= 0 && str.indexOf(name) <= index && str.length() > index + 1) {//name出现在str中第一个逗号前面
                        str = str.substring(index + 1);//则重新计算str
                    }
                    if(length < str.length()){//如果str的长度还大于length，则截取前length个字符
                        str = str.substring(0, length) + "...";
                    }
                }
            }
            else {
                str = "";
            }
            return str;
        }
    }
}
