/*
 * Maps an integer detection result code to the prompt text shown to the user. Codes fall into
 * three groups: 101 to 112 for framing, lighting and distance prompts, 201 and 202 for the action
 * the user is asked to perform, and 301 and 302 for the final detection result. No state is kept,
 * so the method can be called from anywhere.
 */
package com.pingan.tech.juyoucai.common;

/**
 * Maps face detection result codes to prompt texts.
 */
public class Tips {

    public static String getDescription(int nResultCode) {
        // Starts empty, so a code not listed below leaves the prompt empty.
        String readablePrompt = "";
        switch (nResultCode) {
            //Framework level prompt
            case 101:
                readablePrompt = "光线太暗";
                break;
            case 102:
                readablePrompt = "光线太亮";
                break;
            case 103:
                readablePrompt = "距离太远,请稍微靠近";
                break;
            case 104:
                readablePrompt = "图像太模糊";
                break;
            case 105:
                readablePrompt = "存在多张人脸";
                break;
            case 106:
                readablePrompt = "检测中";
                break;
            case 107:
                readablePrompt = "请保持正脸在采集框内";
                break;
            case 108:
                readablePrompt = "请向左一点";
                break;
            case 109:
                readablePrompt = "请向右一点";
                break;
            case 110:
                readablePrompt = "请向下一点";
                break;
            case 111:
                readablePrompt = "请向上一点";
                break;
            case 112:
                readablePrompt = "请稍微后退";
                break;

            //Liveness level prompt
            case 201:
                readablePrompt = "请缓慢张嘴";
                break;
            case 202:
                readablePrompt = "请缓慢摇头";
                break;

            // Outcome codes: 301 reports success, 302 reports that a face was not detected
            // continuously.
            case 301:
                readablePrompt = "检测成功";
                break;
            case 302:
                readablePrompt = "没有连续检测到人脸";
                break;
            // Any other code, for example 0 or 113, returns the initial empty prompt.
            default:
                break;
        }
        return readablePrompt;
    }
}
