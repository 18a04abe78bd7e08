/*
 * Keeps numbered .amr recordings in one directory and hands out paths for them. Files are named by
 * integer id, and the listing methods sort the directory with CompratorByName so the highest id
 * comes last; the next id is that maximum plus one. getFileFullPath() and renameFile record the
 * chosen id in the shared static mCurAudioId, which getAudioId returns. The path methods create
 * the directory first when it is missing.
 */
package com.tormevel.handicap.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class RecordManager
{

    /**
     * Built once at class load; every path is made by appending to this string, so it must end
     * with a separator.
     */
    private static String mAudioDir = Tool.getFileDir() + "chat/record/";
    public static final String FILE_TYPE = ".amr";
    /**
     * Starts at 0 and keeps the last id chosen by renameFile or getFileFullPath().
     */
    private static int mCurAudioId = 0;

    public static String getFileDir() {
        return mAudioDir;
    }

    /**
     * Deletes every entry in the directory and does nothing if the directory is missing; each
     * success or failure is only logged.
     */
    public static void deleteFile() {
        File dLF = new File(getFileDir());
        if (dLF.exists()) {
            String[] files = dLF.list();
            if (files != null && 0 < files.length) {
                File f;
                for (int i = 0; i < files.length; i++) {
                    f = new File(dLF, files[i]);
                    if (!f.delete()) {
                        DebugLog.loge("Tmp img delete err:" + f.getName());
                    } else {
                        DebugLog.loge("Tmp img delete success:" + f.getName());
                    }
                }
            }
        }
    }

    /**
     * The id is stored before the rename, and the target becomes "<userId>.amr" in the directory.
     */
    public static void renameFile(File mRecAudioFile, int userId) {
        mCurAudioId = userId;
        mRecAudioFile.renameTo(new File(mAudioDir + userId + FILE_TYPE));
    }

    /**
     * Creates the directory if needed but not the file; only the path is returned.
     */
    public static String getFileFullPath(int id) {
        File file = new File(mAudioDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return mAudioDir + id + FILE_TYPE;
    }

    /**
     * With 3.amr and 10.amr present, the numeric sort puts 10 last, so 11 is stored and
     * ".../11.amr" returned. An empty or unreadable directory gives 0.amr and leaves mCurAudioId
     * unchanged.
     */
    public static String getFileFullPath() {
        File file = new File(mAudioDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return mAudioDir + "0" + FILE_TYPE;
        }

        Arrays.sort(files, new CompratorByName());
        String filename = files[files.length - 1].getName();
        int len = filename.indexOf(".");
        int maxId = 0;
        // Every name needs a numeric prefix before its first dot, or parseInt throws; a name
        // starting with a dot counts as id 0.
        if (len != 0) {
            maxId = Integer.parseInt(filename.substring(0, len));
        }
        maxId += 1;
        mCurAudioId = maxId;
        DebugLog.logd("AudioManager-->getFileFullPath:" + maxId);
        return mAudioDir + maxId + FILE_TYPE;
    }

    public static class CompratorByName implements Comparator<File>
    {
        // Orders files by the number in front of the extension.
        @Override
        public int compare(File f1, File f2) {
            String filename = f1.getName();
            int len = filename.indexOf(".");
            int len1 = 0;
            // A name starting with a dot counts as 0, the same rule as in getFileFullPath().
            if (len != 0) {
                len1 = Integer.parseInt(filename.substring(0, len));
            }
            filename = f2.getName();
            len = filename.indexOf(".");
            int len2 = 0;
            if (len != 0) {
                len2 = Integer.parseInt(filename.substring(0, len));
            }

            // Only the sign of the difference matters, and it is mapped to -1, 0 or 1.
            long diff = len1 - len2;
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            else
                return -1;
        }
    }

    public static int getAudioId() {
        return mCurAudioId;
    }

    /**
     * Returns the bare name of the highest-numbered file, not its full path, or null when the
     * directory is empty.
     */
    public static String getTopFileName() {
        File file = new File(mAudioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files, new CompratorByName());
        String filename = files[files.length - 1].getName();
        DebugLog.logd("CameraPhotoUtil-->getTopImageFile:" + filename);
        return filename;
    }

    /**
     * Index counts in ascending numeric order, so 0 is the lowest id. A failed listing gives an
     * empty string, while an index out of range gives null.
     */
    public static String getImageFile(int index) {
        File file = new File(mAudioDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File[] files = file.listFiles();
        if (files == null) {
            return "";
        }
        DebugLog.logv("photo" + files.length);
        Arrays.sort(files, new CompratorByName());

        if (index >= 0 && index < files.length) {
            String filename = files[index].getName();
            return mAudioDir + filename;
        } else {
            return null;
        }
    }

    /**
     * Counts every entry, not only .amr files, and returns 0 when the directory is missing.
     */
    public static int getFileCount() {
        File file = new File(getFileDir());
        int deleteCount = 0;
        if (file.exists()) {
            deleteCount = file.list().length;
        }

        return deleteCount;
    }
}
