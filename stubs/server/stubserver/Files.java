// Stands for the upload service (http://upload.example:84/openfireService/uploadImageFile.action
// and uploadVoiceFile.action; im.vendor.example:84 names the same service) and the file host that
// serves uploads back under http://upload.example:84/files/. An uploaded image also gets a small
// copy. Also parses the multipart bodies that the upload and the Ashx calls send.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;

import stubserver.Backend.Req;
import stubserver.Backend.Upload;

final class Files {

	static final String BASE = "http://upload.example:84/files/";
	private static final int SMALL = 160;

	private final Backend.Server mServer;

	Files(Backend.Server server) {
		mServer = server;
	}

	/** A stored file when the request asks for one, else null. */
	Store.StoredFile file(Req r) {
		if (!r.path.startsWith("/files/")) {
			return null;
		}
		return mServer.store().files.get(r.path.substring("/files/".length()));
	}

	/** The upload calls; null for an unknown path. */
	byte[] call(Req r) {
		boolean image = r.path.endsWith("/openfireService/uploadImageFile.action");
		boolean voice = r.path.endsWith("/openfireService/uploadVoiceFile.action");
		if (!image && !voice) {
			return null;
		}
		Upload u = r.files.get("myfile");
		if (u == null || u.data.length == 0) {
			return Backend.envelope(1, "文件上传失败！", null);
		}
		JSONObject result = new JSONObject(true);
		if (image) {
			int id = mServer.store().nextFileId++;
			String ext = extension(u.fileName);
			result.put("uri", put(id + ext, u.data));
			result.put("smallUri", put(id + "_s" + ext, small(u.data, ext)));
		} else {
			result.put("uri", save(u));
		}
		return Backend.envelope(0, "上传成功", result);
	}

	/** Stores the upload and gives the url it is served at. */
	String save(Upload u) {
		return put(mServer.store().nextFileId++ + extension(u.fileName), u.data);
	}

	private String put(String name, byte[] data) {
		Store.StoredFile f = new Store.StoredFile();
		f.data = data;
		f.type = type(name.substring(name.lastIndexOf('.')));
		mServer.store().files.put(name, f);
		return BASE + name;
	}

	/** A copy at most SMALL pixels wide and high when the image can be decoded, else the same bytes. */
	private static byte[] small(byte[] data, String ext) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img != null) {
				double scale = Math.min(1.0, (double) SMALL / Math.max(img.getWidth(), img.getHeight()));
				int w = Math.max(1, (int) (img.getWidth() * scale));
				int h = Math.max(1, (int) (img.getHeight() * scale));
				boolean png = ext.equals(".png");
				BufferedImage out = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
				Graphics2D g = out.createGraphics();
				g.drawImage(img, 0, 0, w, h, null);
				g.dispose();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (ImageIO.write(out, png ? "png" : "jpg", bytes)) {
					return bytes.toByteArray();
				}
			}
		} catch (Exception e) {
			// not an image this JDK decodes: the small copy keeps the same bytes
		}
		return data;
	}

	private static String extension(String fileName) {
		if (fileName == null || fileName.lastIndexOf('.') < 0) {
			return ".jpg";
		}
		return fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
	}

	private static String type(String ext) {
		if (ext.equals(".jpg") || ext.equals(".jpeg")) {
			return "image/jpeg";
		}
		if (ext.equals(".png")) {
			return "image/png";
		}
		if (ext.equals(".amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}

	/** Splits a multipart/form-data body into the request's fields and files. */
	static void parseMultipart(String contentType, byte[] body, Req req) throws UnsupportedEncodingException {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next - 2; // CRLF before the next delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headEnd > 0 && headEnd < end) {
				String head = new String(body, start, headEnd - start, "UTF-8");
				byte[] data = new byte[end - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				String name = attribute(head, "name");
				String fileName = attribute(head, "filename");
				if (name != null) {
					if (fileName != null) {
						Upload u = new Upload();
						u.fileName = fileName;
						u.data = data;
						req.files.put(name, u);
					} else {
						req.fields.put(name, new String(data, "UTF-8"));
					}
				}
			}
			pos = next;
		}
	}

	/** The value of name="..." in a part's Content-Disposition. */
	private static String attribute(String head, String key) {
		String marker = " " + key + "=\"";
		int i = head.indexOf(marker);
		if (i < 0) {
			marker = ";" + key + "=\"";
			i = head.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int from = i + marker.length();
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
