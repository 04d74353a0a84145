/*
 * Uploads one file plus text fields as a multipart POST body. upload starts a new thread, and send
 * builds the header part for the params and the file, then the closing delimiter. send sizes the
 * whole body in advance, streams it with progress callbacks and returns the response text through
 * NetRequest.read. Every callback runs on that upload thread, so UI code must switch threads
 * itself.
 */
package cn.zalvotec.base.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件上传：multipart/form-data，参数作表单字段，回调在后台线程
 */
public class FileUpload {

    /**
     * Separates the parts. The same string goes into the Content-Type header and into every
     * delimiter line.
     */
    private static final String BOUNDARY = "----FileUploadBoundary7d93b1";
    private final String url;

    public interface OnUploadListener {
        void uploadProgress(int percent);

        void onUploadSuccess(String body);

        void onUploadFailed(String error);
    }

    private FileUpload(String url) {
        this.url = url;
    }

    public static FileUpload get(String url) {
        return new FileUpload(url);
    }

    /**
     * Returns at once. Any exception, including a non-2xx status, reaches onUploadFailed as
     * e.toString(), for example "java.lang.Exception: HTTP 500". A null params map fails here too.
     */
    public void upload(final String path, final Map<String, String> params, final OnUploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onUploadSuccess(send(new File(path), params, listener));
                } catch (Exception e) {
                    listener.onUploadFailed(e.toString());
                }
            }
        }).start();
    }

    private String send(File file, Map<String, String> params, OnUploadListener listener) throws Exception {
        StringBuilder head = new StringBuilder();
        // Each entry becomes one form-data part, with the key as the field name and the value as
        // its text.
        for (Map.Entry<String, String> e : params.entrySet()) {
            head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
        }
        // The file part is always named "file" and uses the file's own name.
        head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        byte[] start = head.toString().getBytes("UTF-8");
        byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
        // Example: a 200-byte header, a 9800-byte file and a 40-byte trailer give a total of
        // 10040.
        long total = start.length + file.length() + end.length;

        // A URL not starting with "http" is treated as relative to RequestT.baseUrl.
        String full = url.startsWith("http") ? url : RequestT.baseUrl + url;
        HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Fixed-length streaming means the bytes written must add up exactly to total.
            // Changing any part without updating total breaks the request.
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            out.write(start);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                // Counting starts after the header, so the percentage covers the whole body. With
                // the sizes above, after the first 8192-byte chunk sent is 8392, and
                // 8392*100/10040 gives 83.
                long sent = start.length;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    listener.uploadProgress((int) (sent * 100 / total));
                }
            } finally {
                in.close();
            }
            out.write(end);
            out.close();
            // Reported once the trailer is written, before the server's response is read.
            listener.uploadProgress(100);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
            return NetRequest.read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
