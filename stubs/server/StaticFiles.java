// The backend stand-in for the app's tests and start: the files it serves besides /app/ routes
// (uploads as uploaded, placeholder PNGs for catalogue images, small html pages).
package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class StaticFiles {

    static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
                || p.startsWith("/resources/app/img/");
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** The reply for a file path, or null when there is no such file. */
    static Reply serve(String path, State state) throws IOException {
        byte[] upload = state.upload(path);
        if (upload != null) {
            return Reply.status(200, contentType(path), upload);
        }
        // Any image path with no upload behind it still answers 200 with a generated single-colour
        // PNG, where a real file server would answer not found. Only paths that are neither images
        // nor html give null.
        if (isImage(path)) {
            return Reply.status(200, "image/png", png(path));
        }
        String p = path.toLowerCase();
        // An html path missing from the seed's pages still gets a page, titled with its file name,
        // rather than a not-found reply.
        if (p.endsWith(".html") || p.endsWith(".htm")) {
            return Reply.status(200, "text/html; charset=utf-8", html(path, state).getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private static String html(String path, State state) {
        String decoded = URLDecoder.decode(path, StandardCharsets.UTF_8);
        JsonObject page = state.page(decoded);
        String name = decoded.substring(decoded.lastIndexOf('/') + 1);
        String title = page != null ? page.get("title").getAsString() : name.substring(0, name.lastIndexOf('.'));
        String body = page != null ? page.get("body").getAsString() : "<p>" + title + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** A 120x120 PNG of one colour picked from the path, so different images look different. */
    static byte[] png(String path) throws IOException {
        int hash = path.hashCode();
        int r = 120 + (hash & 0x7f);
        int g = 120 + ((hash >> 8) & 0x7f);
        int b = 120 + ((hash >> 16) & 0x7f);
        int size = 120;
        byte[] raw = new byte[size * (1 + size * 3)];
        int i = 0;
        for (int y = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", zipped.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(content.length);
        out.write(name);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.writeInt((int) crc.getValue());
    }
}
