/*
 * Uses pinyin4j to turn Chinese text into the first letter of each character's pinyin and copies
 * every other character unchanged, building the result one char at a time.
 */
package com.melvitix.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public final class PinyinToolkit {

    private PinyinToolkit() {

    }

    /**
     * 取每个汉字拼音的首字母，其他字符原样保留。例："团委abc" 得到 "twabc"
     */
    public static String cn2FirstSpell(String chinese) {
        StringBuilder sb = new StringBuilder();
        // Lower case without tones, so 团 reads as tuan before its initial is taken.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Iterates over UTF-16 chars, so a character outside the Basic Multilingual Plane arrives
        // as two surrogate halves; pinyin4j gives no reading for either, and both are copied.
        for (char c : chinese.toCharArray()) {
            String[] pinyins = null;
            // Chars up to 128 are copied without asking pinyin4j. A char above 128 for which
            // pinyin4j has no reading comes back null and is copied as well.
            if (c > 128) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // 格式固定，不会出现
                }
            }
            // 不是汉字时返回null
            if (pinyins != null && pinyins.length > 0) {
                // Only the first reading is used, so a character with several readings still
                // yields exactly one letter.
                sb.append(pinyins[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
