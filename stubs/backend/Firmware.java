// Part of the backend stand-in (stubs/backend): the firmware files it serves, DFU packages as the
// DFU library reads them: a zip with manifest.json, the image (.bin) and its init packet (.dat).
// The image is plain filler; the init packet tells the lock stand-in what the image is (part,
// hardware, the versions it brings) and how to check it (size and CRC32).
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Firmware {
    static final int IMAGE_SIZE = 10_000;

    private Firmware() {
    }

    /** The package of one part ("application" or "bootloader") of a release of the seed data. */
    static byte[] dfuPackage(String type, String part, JsonObject release) throws IOException {
        byte[] line = (type + " " + part + " " + release.get("DFI").getAsString() + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] image = new byte[IMAGE_SIZE];
        for (int i = 0; i < image.length; i++) {
            image[i] = line[i % line.length];
        }
        CRC32 crc = new CRC32();
        crc.update(image);
        JsonObject init = new JsonObject();
        init.addProperty("part", part);
        init.add("hardwareVersion", release.get("hardwareVersion"));
        for (String version : part.equals("bootloader") ? new String[]{"bootloaderVersion"}
                : new String[]{"firmwareVersion", "firmwareMinor"}) {
            if (release.has(version)) {
                init.add(version, release.get(version));
            }
        }
        init.addProperty("size", image.length);
        init.addProperty("crc", crc.getValue());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write(("{\"manifest\":{\"" + part + "\":{\"bin_file\":\"" + part + ".bin\",\"dat_file\":\"" + part
                    + ".dat\"}}}").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry(part + ".bin"));
            out.write(image);
            out.putNextEntry(new ZipEntry(part + ".dat"));
            out.write(init.toString().getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }
}
