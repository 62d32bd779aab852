/*
 * Sorts a file by the ending of its name, using suffix lists stored as string-array resources,
 * either for a yes/no office check or to pick the icon drawable for it. Matching ignores the case
 * of the name and tries the lists in a fixed order, so the first list that matches decides.
 */
package com.tornevel.lenglian.common.utils;

import android.content.Context;

import com.tornevel.lenglian.R;

public class FileTypeUtils {
    /**
     * A null name never matches. Only the name is lowercased, so suffix entries must be lowercase
     * to match, and because this is a plain endsWith, an entry without a leading dot also matches
     * longer endings.
     */
    private static boolean checkSuffix(String fileName, String[] fileSuffix) {
        for (String suffix : fileSuffix) {
            if (fileName != null && fileName.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isOfficeFile(String picUrl, Context context) {
        // Uses the file_suffix array, which is not one of the eight arrays that fileTypeImageId
        // reads.
        return checkSuffix(picUrl, context.getResources().getStringArray(R.array.file_suffix));
    }

        /**
         * judge the file type,and return the file resource id
         * @param fileName
         * @param context
         * @return
         */

    public static int fileTypeImageId(String fileName, Context context) {
        // All eight arrays are read from resources again on every call.
        String[] imgeSuffix = context.getResources().getStringArray(R.array.rc_image_file_suffix);
        String[] fileSuffix = context.getResources().getStringArray(R.array.rc_file_file_suffix);
        String[] videoSuffix = context.getResources().getStringArray(R.array.rc_video_file_suffix);
        String[] audioSuffix = context.getResources().getStringArray(R.array.rc_audio_file_suffix);
        String[] wordSuffix = context.getResources().getStringArray(R.array.rc_word_file_suffix);
        String[] excelSuffix = context.getResources().getStringArray(R.array.rc_excel_file_suffix);
        String[] pptSuffix = context.getResources().getStringArray(R.array.rc_ppt_file_suffix);
        String[] pdfSuffix = context.getResources().getStringArray(R.array.rc_pdf_file_suffix);

            // Order decides overlaps: a suffix listed as both image and video gets the picture
            // icon. A name that matches no list, including a null name, gets file_icon_else.
            if (checkSuffix(fileName, imgeSuffix)) {
                // image file
                return R.mipmap.file_icon_picture;
            } else if (checkSuffix(fileName, fileSuffix)) {
                // common file
                return R.mipmap.file_icon_file;
            } else if (checkSuffix(fileName, videoSuffix)) {
                // video file
                return R.mipmap.file_icon_video;
            } else if (checkSuffix(fileName, audioSuffix)) {
                // audio file
                return R.mipmap.file_icon_audio;
            } else if (checkSuffix(fileName, wordSuffix)) {
                // word file
                return R.mipmap.file_icon_word;
            } else if (checkSuffix(fileName, excelSuffix)) {
                // excel file
                return R.mipmap.file_icon_excel;
            } else if (checkSuffix(fileName, pptSuffix)) {
                // ppt file
                return R.mipmap.file_icon_ppt;
            } else if (checkSuffix(fileName, pdfSuffix)) {
                // pdf file
                return R.mipmap.file_icon_pdf;
            } else {
                // others
                return R.mipmap.file_icon_else;
            }
    }

}
