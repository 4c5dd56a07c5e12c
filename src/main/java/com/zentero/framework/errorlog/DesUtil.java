/*
 * Encrypts and decrypts text and bytes with DES in CBC mode with PKCS5 padding, using the same
 * passkey bytes as both the DES key and the initialization vector; the string methods turn text
 * into bytes with getBytes and pass the cipher output through EncodingUtil. The two inner classes
 * handle error-log files. LogFile creates a file, gives a new file a one-line header, appends one
 * record per line with fields ended by "*^*", and reads the file back. LogFileList takes a
 * snapshot of a directory's files and can delete them. Both inner classes are non-static, so they
 * need a DesUtil instance, and LogFile reads that instance's extraInfo on every append.
 */
package com.zentero.framework.errorlog;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zentero.framework.AppLog;
import com.zentero.framework.util.EncodingUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 采用DES算法加、解密
 */
public class DesUtil {
    /**
     * 加密模式：DES/CBC/PKCS5Padding
     */
    private static final String CIPHER_ALGORITHM = "DES/CBC/PKCS5Padding";

    /**
     * 每条日志附加的键值信息
     */
    Map<String, String> extraInfo;

    /**
     * 加密<br/>
     * 
     * @param content
     *            需要加密的内容
     * @return 编码后的密文，参数为空时返回空串
     */
    public static String encrypt(String content, String passkey) {
    	// A null or empty content or key returns "" before any bytes are produced or any cipher is
    	// built.
    	if(TextUtils.isEmpty(content) || TextUtils.isEmpty(passkey)) {
    		return "";
    	}
        // getBytes uses the platform default charset, so text only comes back unchanged when
        // decrypt runs with the same default.
        return EncodingUtil.encode(encrypt(content.getBytes(), passkey.getBytes()));
    }

    /**
     * 加密<br/>
     * 
     * @param content
     *            需要加密的内容
     * @param IVS 秘钥
     * @return 密文，失败返回null
     */
    @SuppressLint("TrulyRandom")
    public static byte[] encrypt(byte[] content, byte[] IVS) {
    	// Stays null on a null or zero-length input and on any cipher failure, so callers must
    	// check for null.
    	byte[] result = null;
    	if(content == null || content.length <= 0) {
    		return result;
    	}
        try {
            // CBC needs an IV exactly one DES block (8 bytes) long, so a key of any other length
            // makes the cipher setup throw; the catch below then leaves result null.
            IvParameterSpec iv = new IvParameterSpec(IVS);
            SecretKeySpec key = new SecretKeySpec(IVS, "DES");
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // PKCS5 padding always adds 1 to 8 bytes up to a multiple of 8: for example, 5 input
            // bytes become 8 bytes of ciphertext, and 8 input bytes become 16.
            result = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解密。调用失败返回传入的字符串。
     * @param content 密文
     * @return 明文
     */
    public static String decrypt(String content, String passkey) {
    	// Empty input gives "", while a failure further down gives back the input string itself.
    	if(TextUtils.isEmpty(content) || TextUtils.isEmpty(passkey)) {
    		return "";
    	}
        // EncodingUtil.decode undoes the encoding done in encrypt(String, String), so only strings
        // made by that method decrypt correctly.
        byte[] result = decrypt(EncodingUtil.decode(content), passkey.getBytes());
        if(result != null) {
            return new String(result);
        }
        // On failure the ciphertext comes back unchanged, so a caller can't tell a failed
        // decryption from a result by checking for null.
        return content;
    }

    /**
     * 解密。调用失败返回null。
     * @param content 密文
     * @param IVS 秘钥
     * @return 明文
     */
    public static byte[] decrypt(byte[] content, byte[] IVS) {
    	// Null for empty input or any failure; the String overload relies on this null to fall
    	// back to the input.
    	byte[] result = null;
    	if(content == null || content.length <= 0) {
    		return result;
    	}
        try {
            IvParameterSpec iv = new IvParameterSpec(IVS);
            SecretKeySpec key = new SecretKeySpec(IVS, "DES");
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // A wrong key or damaged data usually shows up here as a padding error; it is caught
            // below and result stays null.
            result = cipher.doFinal(content);
        } catch (Exception e) {
        }
        return result;
    }

    /* 以下类都用来记录错误日志 */
    class LogFile {
        /**
         * Set once in the constructor; every read, write and delete first checks that it is an
         * existing regular file.
         */
        private File file;
        
        /**
         * Ends every field in both header and record lines; a label and its value are written with
         * no separator between them.
         */
        private final String SEPARATOR = "*^*";
        /**
         * Stands in for '\n' inside a message, so that each record stays on one physical line for
         * the line-based readers.
         */
        private final String NEWLINE_REPLACEMENT = "@_@";
        private final String TAG = "FileManager";
        public static final String FILE_CREATE_TIME = "FILE_CREATE_TIME";
        /**
         * The value stored under this label is milliseconds since the epoch, from
         * System.currentTimeMillis.
         */
        public static final String FILE_CREATE_SECONDS = "FILE_CREATE_SECONDS";
        public static final String LOG_CREATE_TIME = "LOG_CREATE_TIME";
        public static final String LOG_CREATE_SECONDS = "LOG_CREATE_SECONDS";
        
        /**
         * path and name are joined by plain string concatenation, so path must end with a
         * separator (for example "logs/" + "a.log"). A header is written only when the file is
         * newly created; an existing file is appended to as it is.
         */
        public LogFile(String path, String name) {
            AppLog.d(TAG, "FileManager, enter FileManager.");
            AppLog.d(TAG, "FileManager, path is : " + path);
            AppLog.d(TAG, "FileManager, name is : " + name);
            File dir = null;
            if(path != null) {
                dir = new File(path);
            }
            // If the directory can't be made, createNewFile throws, the exception is caught, and
            // the file stays missing, so later writes return false.
            if(dir != null && !dir.exists()) {
                dir.mkdirs();
            }

            file = new File(path + name);
            if(!file.exists()) {
                try {
                    file.createNewFile();
                    AppLog.d(TAG, "FileManager, createNewFile success.");
                    writeHeader();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Opens the file without the append flag, which truncates it; this is harmless only
         * because the only call comes right after createNewFile.
         */
        private void writeHeader() {

            if(file != null && file.isFile() && file.exists()) {
                StringBuilder stringBuilder = new StringBuilder();
                long nowMillis = System.currentTimeMillis();
                Date date = new Date(nowMillis);
                // A new formatter is built on each call, so no formatter state is shared between
                // calls.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String timeString = formatter.format(date);
                if(timeString != null) {
                    stringBuilder.append(FILE_CREATE_TIME);
                    stringBuilder.append(timeString);
                    stringBuilder.append(SEPARATOR);
                }
                
                String millisStr = Long.toString(nowMillis);
                if(millisStr != null) {
                    stringBuilder.append(FILE_CREATE_SECONDS);
                    stringBuilder.append(millisStr);
                    stringBuilder.append(SEPARATOR);
                }
                
                // The trailing newline makes the header exactly the first line that readHeader
                // returns.
                stringBuilder.append("\n");
                try {
                    OutputStreamWriter writer = new OutputStreamWriter(
                            new FileOutputStream(file), "UTF-8");
                    writer.write(stringBuilder.toString());
                    writer.close();
                    AppLog.d(TAG, "createHeader success.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
            	AppLog.d(TAG, "createHeader, mFile is null or can't write!");
            }
        }
        
        public File getFile() {
            return file;
        }
        
        /**
         * The line layout is LOG_CREATE_TIME<time>*^*LOG_CREATE_SECONDS<millis>*^*, then
         * <key><value>*^* for each extra entry, then <message>*^* and a newline. Returns true only
         * if the write completes; a null message or a missing file returns false without writing.
         */
        public boolean dumpSingleLine(String errorLog) {
            boolean success = false;
            if(errorLog != null && file != null &&
                    file.isFile() && file.exists()) {
                StringBuilder stringBuilder = new StringBuilder();
                long nowMillis = System.currentTimeMillis();
                Date date = new Date(nowMillis);
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String timeString = formatter.format(date);
                if(timeString != null) {
                    stringBuilder.append(LOG_CREATE_TIME);
                    stringBuilder.append(timeString);
                    stringBuilder.append(SEPARATOR);
                }
                
                String millisStr = Long.toString(nowMillis);
                if(millisStr != null) {
                    stringBuilder.append(LOG_CREATE_SECONDS);
                    stringBuilder.append(millisStr);
                    stringBuilder.append(SEPARATOR);
                }
                
                // extraInfo is read from the enclosing DesUtil at each call, and the entries
                // follow the iteration order of the map.
                if(extraInfo != null) {
                    for(String key : extraInfo.keySet()) {
                        stringBuilder.append(key);
                        stringBuilder.append(extraInfo.get(key));
                        stringBuilder.append(SEPARATOR);
                    }
                }
                
                // Only '\n' is replaced, so "a\nb" becomes "a@_@b", while any '\r' stays in the
                // line.
                errorLog = errorLog.replace("\n", NEWLINE_REPLACEMENT);
                stringBuilder.append(errorLog);
                stringBuilder.append(SEPARATOR);
                stringBuilder.append("\n");
                
                try {
                    // Append mode keeps the header and the earlier records.
                    OutputStreamWriter writer = new OutputStreamWriter(
                            new FileOutputStream(file, true), "UTF-8");
                    writer.write(stringBuilder.toString());
                    writer.close();
                    AppLog.d(TAG, "dumpSingleLine success.");
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.d(TAG, "dumpSingleLine, mFile is null or can't write!");
            }
            
            return success;

        }
        
        public String getName() {
            String name = null;
            if(file != null) {
                name = file.getName();
            }
            return name;
        }
        
        /**
         * Returns the first line without its line terminator; it is null for an empty file or when
         * reading fails.
         */
        public String readHeader() {
            String header = null;
            if(file != null && file.isFile() && file.exists()) {
                try {
                    InputStreamReader reader = new InputStreamReader(
                            new FileInputStream(file), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    try {
                        header = bufferedReader.readLine();
                        bufferedReader.close();
                        reader.close();
                        AppLog.d(TAG, "readHeader success.");
                    } catch (IOException e) {
                        e.printStackTrace();
                        header = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("readHeader, mFile can't read.");
            }
            
            return header;
        }
        
        /**
         * Reads the whole file to keep the last line it finds; for a file that holds only a
         * header, the result is the header itself.
         */
        public String readLastLine() {
            String last = null;
            if(file != null && file.isFile() && file.exists()) {
                try {
                    InputStreamReader reader = new InputStreamReader(
                            new FileInputStream(file), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    try {
                        String line = bufferedReader.readLine();
                        while(line != null) {
                            last = line;
                            line = bufferedReader.readLine();
                        }
                        bufferedReader.close();
                        reader.close();
                        AppLog.d(TAG, "readLastLine success.");
                    } catch (IOException e) {
                        e.printStackTrace();
                        last = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("readHeader, mFile can't read.");
            }
            
            return last;
        }
        
        /**
         * Joins all the lines except those that contain FILE_CREATE_TIME, with no separator
         * between them because readLine strips the newlines; the "*^*" at the end of each record
         * still marks where one record ends. The test is a substring match, so any line that
         * contains that label is skipped. Returns "" for a file with only a header and null on
         * failure.
         */
        public String readErrorLog() {
            String errorLog = null;
            if(file != null && file.isFile() && file.exists()) {
                try {
                    InputStreamReader reader = new InputStreamReader(
                            new FileInputStream(file), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    StringBuilder builder = new StringBuilder();
                    try {
                        String line = bufferedReader.readLine();
                        while(line != null) {
                            // 跳过文件头
                            if(!line.contains(FILE_CREATE_TIME)) {
                                builder.append(line);                            
                            }
                            line = bufferedReader.readLine();
                        }
                        bufferedReader.close();
                        reader.close();
                        errorLog = builder.toString();
                        AppLog.d(TAG, "readErrorLog success.");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("readHeader, mFile can't read.");
            }
            
            return errorLog;
        }
        
        /**
         * Returns false when the file is missing or is not a regular file.
         */
        public boolean deleteFile() {
            boolean success = false;
            if(file != null && file.isFile() && file.exists()) {
                file.delete();
                success = true;
                AppLog.d(TAG, "deleteFile, success.");
            } else {
                AppLog.d(TAG, "deleteFile, failed!");
            }
            return success;
        }
    }
    
    /**
     * Holds a listing of a directory taken once at construction; changes made on disk later are
     * seen only through the checks in deleteFiles and updateFilesInfo.
     */
    class LogFileList {
        private File[] files;
        private String[] fileNames;
        
        /**
         * When path is null or the directory does not exist, both arrays stay null.
         */
        public LogFileList(String path) {
            int i;
            AppLog.d("errorLogUtil", "FilesManager, enter FileManager.");
            AppLog.d("errorLogUtil", "FileManager, path is : " + path);
            File dir = null;
            if(path != null) {
                dir = new File(path);
            }
            if(dir != null && dir.exists()) {
                files = dir.listFiles();
                // fileNames follows files by index; updateFilesInfo clears entries in files but
                // leaves fileNames as it is.
                fileNames = new String[files.length];
                for(i = 0; i < fileNames.length; i++) {
                    fileNames[i] = files[i].getName();
                }
            } else {
                AppLog.d("errorLogUtil", "FilesManager, dir not exits.");
            }
        }
        
        /**
         * Returns true only if every entry was an existing regular file when checked; a cleared
         * entry or a subdirectory gives false, although the other files are still deleted. A null
         * listing returns false.
         */
        public boolean deleteFiles() {
            int i;
            boolean allDeleted = false;
            if(files != null) {
                allDeleted = true;
                for(i = 0; i < files.length; i++) {
                    if(files[i] != null && files[i].isFile() && files[i].exists()) {
                        AppLog.d("errorLogUtil", "deleteFiles, file name : " + files[i].getName());
                        files[i].delete();
                    } else {
                        allDeleted = false;
                    }
                }
                if(allDeleted) {
                    AppLog.d("errorLogUtil", "deleteFiles, success.");
                } else {
                    AppLog.d("errorLogUtil", "deleteFiles, failed, not all delete.");
                }
            } else {
                AppLog.d("errorLogUtil", "deleteFiles, mFiles == null.");
            }
            
            return allDeleted;
        }
        
        /**
         * Clears each entry that is no longer an existing regular file, so that deleteFiles counts
         * it as not deleted.
         */
        public void updateFilesInfo() {
            int i;
            if(files != null) {
                for(i = 0; i < files.length; i++) {
                    if(files[i] == null) {
                        AppLog.d("errorLogUtil", "updateFilesInfo, file: " + i + " null.");
                    } else if(!files[i].isFile()) {
                        AppLog.d("errorLogUtil", "updateFilesInfo, file: " + i + " not file.");
                        files[i] = null;
                    } else if(!files[i].exists()){
                        AppLog.d("errorLogUtil", "updateFilesInfo, file: " + i + " not exits.");
                        files[i] = null;
                    }
                }
            }
        }
        
        /**
         * Both getters return the internal arrays, so changes a caller makes to them affect
         * deleteFiles.
         */
        public File[] getFiles() {
            return files;
        }
        
        public String[] getFileNames() {
            return fileNames;
        }
    }
}
