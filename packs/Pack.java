/*
 * Packs the files of four fixed folders into one output file each, named after its folder. For
 * each folder the header and the data are built in two memory buffers in a single pass, because
 * the header must list every name and size before any data. The header buffer is then written
 * first and the data buffer after it.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Build step: packs each folder beside this file (pic, pic_en, pic_zh, level) into one raw resource
 * in the layout PackedResources reads: "xxxx", "1000", a little-endian entry count, then per entry
 * a 2-byte name length, the UTF-8 name and a 4-byte size, then the entries' data in that order.
 * Usage: java Pack.java <source folder> <output raw folder>
 */
public final class Pack {
	public static void main(String[] args) throws IOException {
		File out = new File(args[1]);
		out.mkdirs();
		for (String pack : new String[] { "pic", "pic_en", "pic_zh", "level" }) {
			File[] files = new File(args[0], pack).listFiles(File::isFile);
			// Sorting fixes the entry order, and the data follows the same order, so the Nth size
			// in the header belongs to the Nth data block.
			Arrays.sort(files);
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			header.write("xxxx1000".getBytes(StandardCharsets.US_ASCII));
			writeLe(header, files.length, 4);
			for (File f : files) {
				byte[] name = f.getName().getBytes(StandardCharsets.UTF_8);
				byte[] body = Files.readAllBytes(f.toPath());
				writeLe(header, name.length, 2);
				header.write(name);
				writeLe(header, body.length, 4);
				data.write(body);
			}
			try (OutputStream os = new FileOutputStream(new File(out, pack))) {
				header.writeTo(os);
				data.writeTo(os);
			}
		}
	}

	private static void writeLe(OutputStream os, int value, int bytes) throws IOException {
		for (int i = 0; i < bytes; i++) {
			// OutputStream.write keeps only the low 8 bits, so shifting by 8*i emits the least
			// significant byte first; for example 300 with 2 bytes gives 0x2C then 0x01.
			os.write(value >>> (8 * i));
		}
	}
}
