/*
 * Activity that lets the user pick a document and hands the result back to whoever started it. On
 * creation it shows a managed dialog, which onCreateDialog builds by giving
 * OpenFileDialog.createDialog an icon map, an extension filter and an anonymous CallbackBundle.
 * When that callback fires with a path, the activity maps the path's extension to a MIME type,
 * returns an Intent with RESULT_OK and finishes. If the dialog is dismissed, it returns
 * RESULT_CANCELED and finishes instead.
 */
package cn.lanrevik.filelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.lanrevik.lshaoapp.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OpenFileDemo extends Activity {

    /**
     * Id used both to request the file dialog in onCreate and to recognize it in onCreateDialog;
     * the two must match or onCreateDialog returns null.
     */
    private static int openfileDialogId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file_demo);
        //显示文件选择对话框
        showDialog(openfileDialogId);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Any other id skips this block and returns null, so no dialog is built for it.
        if(id == openfileDialogId) {
            // Icon table handed to createDialog; keys are '/', '..', '.', '' or a lowercase
            // extension without its dot, and values are drawable ids.
            Map<String, Integer> images = new HashMap<String, Integer>();
            // 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
            images.put("/", R.drawable.filedialog_root);   //根目录图标
            images.put("..", R.drawable.filedialog_folder_up);   //返回上一层的图标
            images.put(".", R.drawable.filedialog_folder);   //文件夹图标
            images.put("ppt", R.drawable.filedialog_wavfile);   //文档文件图标
            images.put("pps", R.drawable.filedialog_wavfile);   //文档文件图标
            images.put("pptx", R.drawable.filedialog_wavfile);   //文档文件图标
            images.put("doc", R.drawable.filedialog_wavfile);   //文档文件图标
            images.put("docx", R.drawable.filedialog_wavfile);   //文档文件图标
            images.put("pdf", R.drawable.filedialog_wavfile);   //文档文件图标
            images.put("", R.drawable.filedialog_root);   //其他文件图标
            // The title is a fixed string literal; the callback reads the chosen file from the
            // Bundle's "path" entry, and the trailing argument lists the accepted extensions
            // separated by semicolons.
            dialog = OpenFileDialog.createDialog(id, this, "\u8bf7\u9009\u62e9\u6587\u4ef6", new CallbackBundle() {
                @Override
                public void callback(Bundle bundle) {

                    String filepath = bundle.getString("path");
                    setTitle(filepath); // 把文件路径显示在标题上

                    // The extension is taken from the last dot and lowercased so the switch
                    // matches regardless of case, e.g. "/sdcard/Notes.v2.DOCX" puts dotIndex at
                    // the final dot and gives end ".docx".
                    int dotIndex = filepath.lastIndexOf(".");
                    String end = filepath.substring(dotIndex,filepath.length()).toLowerCase();
                    Uri uri = Uri.fromFile(new File(filepath));
                    // Only the six extensions in the filter get a data URI and MIME type; any
                    // other ending leaves the intent without data, yet it is still returned with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    //设置intent的file与MimeType
                    switch (end) {
                        case ".ppt":
                            intent.setDataAndType(uri,"application/vnd.ms-powerpoint");
                            break;
                        case ".pps":
                            intent.setDataAndType(uri,"application/vnd.ms-powerpoint");
                            break;
                        case ".pptx":
                            intent.setDataAndType(uri,"application/vnd.openxmlformats-officedocument.presentationml.presentation");
                            break;
                        case ".doc":
                            intent.setDataAndType(uri,"application/msword");
                            break;
                        case ".docx":
                            intent.setDataAndType(uri,"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            break;
                        case ".pdf":
                            intent.setDataAndType(uri,"application/pdf");
                            break;
                        default:
                            break;
                    }
                    // The result must be set before finish so that the starting activity receives
                    // it.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            },".ppt;.pps;.pptx;.doc;.docx;.pdf;",images);

            // Closing the dialog any other way finishes with RESULT_CANCELED: no file was chosen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // An empty intent is passed so the caller gets a non-null data object
                    // alongside the cancel code.
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        }
        return dialog;
    }

}
