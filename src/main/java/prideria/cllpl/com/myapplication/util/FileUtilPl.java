package prideria.cllpl.com.myapplication.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtilPl {

    /**
     * 保存文件至文件系统
     * @param context
     * @param filePath
     * @param fileName 文件名
     * @param bitmap bitmap图片
     * @param quality 保存质量
     * @return 文件路径
     */
    public static String saveFile(Context context, String filePath, String fileName, Bitmap bitmap, int quality){
        byte[] arr = bitmapToBytes(bitmap, quality);
        return saveFile(context, filePath, fileName, arr);
    }



    /**
     * 保存文件至文件系统
     * @param context
     * @param filePath
     * @param bitmap bitmap图片
     * @param quality 保存质量
     * @return 文件路径
     */
    public static String saveFile(Context context, String filePath, Bitmap bitmap, int quality){
        return saveFile(context, "", filePath, bitmap, quality);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, int quality){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 保存文件至文件系统
     * @param context 上下文
     * @param filePath 文件夹路径
     * @param fileName 文件名
     * @param arr 文件byte数组
     * @return 返回string 类型： 有值（说明文件创建成功） 空串（说明创建失败）
     */
    public static String saveFile(Context context, String filePath, String fileName, byte[] arr) {
        String rFilePath = "";
        FileOutputStream fos = null;
        try {
            String _filePath = filePath == null || filePath.trim().length() == 0 ?
                    Environment.getExternalStorageDirectory()+"/Android/data/prideria.cllpl.com.myapplication/files/"+"Bz/Pzcj/"
                    : filePath;
            File dirFile = new File(_filePath);
            if(!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String path = new File(_filePath, fileName + "").getPath();

            fos = new FileOutputStream(new File(_filePath, fileName + ""));
            fos.write(arr);
            fos.close();
            //写入并关闭成功后才返回路径
            rFilePath = path;

        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

        return rFilePath;
    }
}
