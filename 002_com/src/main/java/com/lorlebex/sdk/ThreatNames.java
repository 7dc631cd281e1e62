/*
 * Holds paired display strings, Chinese at index 0 and English at index 1, for the benign family
 * name and for the unwanted, malicious and no-description texts.
 */
package com.lorlebex.sdk;

/**
 * The class keep all the Threat name with family name
 *
 */
public class ThreatNames {

    public static final String[] benignFamilyNames = {"良性", "Android.Benign"};
    public static  final String[] unwantedBehaviorDescriptions = {"应用可能包含收集用户信息, 扰人广告或引诱付费等行为", "This app may contain various unwanted behaviors"};
    public static  final String[] maliciousBehaviorDescriptions = {"应用可能包含恶意代码, 例如文件或系统损坏或开启后门", "This app could cause multiple issues like files and system damages or creates backdoor"};
    public static  final String[] noDescriptionFamily = {"暂无描述", "No description for this family"};
}
