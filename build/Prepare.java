import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by maven-antrun in generate-sources: unpacks the AARs that maven-dependency-plugin
 * copied to target/aars (jetifying those built against the old support libraries), puts their
 * classes on the class paths, makes aapt 1 build R classes and the resource apk, and writes the
 * config from which Robolectric reads the manifest and that apk.
 * Arguments: the project folder and Android's framework-res.apk.
 */
public class Prepare {
    public static void main(String[] args) throws Exception {
        // args[0] is the project folder; every input and output path below is resolved against it
        // or its target folder.
        Path base = Path.of(args[0]), target = base.resolve("target");
        List<String> mainRes = new ArrayList<>(), androidxRes = new ArrayList<>(), packages = new ArrayList<>();
        for (String scope : new String[]{"main", "test"}) {
            File[] aars = target.resolve("aars/" + scope).toFile().listFiles();
            // listFiles returns null when the scope folder does not exist, so a project with no
            // test archives simply skips that scope.
            if (aars == null) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            for (File aar : aars) {
                String name = aar.getName().replaceAll("\\.aar$", "");
                Path dir = target.resolve("aar/" + name);
                // The name is the archive file name minus ".aar"; only androidx and Material
                // archives are used unchanged, and every other one goes through Jetifier first.
                boolean androidx = name.startsWith("androidx.") || name.startsWith("com.google.android.material");
                // An existing unpacked folder is reused, so jetifying and unpacking happen once;
                // deleting target/aar/<name> forces both again.
                if (!Files.isDirectory(dir)) {
                    File source = aar;
                    if (!androidx) {
                        source = target.resolve("aar/" + name + "-jetified.aar").toFile();
                        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
                        // Runs the Jetifier processor with its default config on this one archive,
                        // writing the rewritten copy to source, which is then unpacked in place of
                        // the original.
                        Processor.Companion.createProcessor3(config, false, false, true, false, false, null)
                                .transform2(Set.of(new FileMapping(aar, source)), true, false);
                    }
                    unzip(Files.newInputStream(source.toPath()), dir);
                }
                // Class contents are extracted again on every run, overwriting what is already
                // there, so cleaned class folders are refilled.
                unzip(Files.newInputStream(dir.resolve("classes.jar")), classes);
                // listFiles is null when the archive has no libs folder; the null check turns that
                // into an empty loop.
                File[] libs = dir.resolve("libs").toFile().listFiles();
                for (File lib : libs == null ? new File[0] : libs)
                    unzip(Files.newInputStream(lib.toPath()), classes);
                // Test-scope archives contribute only classes; packages and resources come from
                // main-scope archives alone.
                if (!scope.equals("main")) continue;
                // The first package="..." attribute in the manifest is taken; a manifest without
                // one adds no package.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
                Path res = dir.resolve("res");
                // Folders from androidx archives go to androidxRes, while Material archives
                // (androidx but starting with com.google) and every other library go to mainRes.
                if (Files.isDirectory(res)) {
                    fixRes(res);
                    (androidx && !name.startsWith("com.google") ? androidxRes : mainRes).add(res.toString());
                }
            }
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // -m with -J writes the R sources under target/generated-sources/r, and --extra-packages
        // asks aapt for an R class in each collected library package as well.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString(), "-S", base.resolve("stubs/res").toString(),
                "-A", base.resolve("src/main/assets").toString(), "-J", r.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--extra-packages", String.join(":", packages)));
        // Sorting on the negated contains test puts folders whose path has "android.material."
        // first; Java's stream sort is stable, so the rest keep their listing order. For example
        // [appcompat, com.google.android.material.material] becomes [material, appcompat].
        for (String res : mainRes.stream().sorted((a, b) -> Boolean.compare(!a.contains("android.material."), !b.contains("android.material."))).toList())
            cmd.addAll(List.of("-S", res));
        // androidx folders always come after all mainRes folders on the command line.
        for (String res : androidxRes) cmd.addAll(List.of("-S", res));
        // inheritIO sends aapt's messages to the build output.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build with an exception instead of leaving a missing or
        // partial resources.ap_.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Written under test-classes so the file is on the test class path at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=dlz.app.briefschreibenB1\n");
    }

    /** aapt 1 reads neither the newer forms of ids nor forward @id references in library res. */
    static void fixRes(Path res) throws IOException {
        // Files.walk is closed by the try block; the listed paths are collected first with toList,
        // so files are rewritten after the walk has finished listing.
        try (Stream<Path> files = Files.walk(res)) {
            // Only XML files are read; images and other resource files are left untouched.
            for (Path file : files.filter(f -> f.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(file), fixed;
                // In values folders, <id name="x"/> becomes <item type="id" name="x"/>, and format
                // is dropped from attrs redeclaring android: attributes, in either attribute
                // order; for example <attr name="android:textSize" format="dimension"/> becomes
                // <attr name="android:textSize"/>. In other folders every "@id/ reference becomes
                // "@+id/, declaring the id where it is used.
                if (file.getParent().getFileName().toString().startsWith("values"))
                    fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
                else
                    fixed = text.replace("\"@id/", "\"@+id/");
                // Only files whose text changed are rewritten, so a second run over already
                // patched folders writes nothing.
                if (!fixed.equals(text)) Files.writeString(file, fixed);
            }
        }
    }

    /**
     * Extracts every file entry of the archive stream into dir; closing the ZipInputStream also
     * closes the stream passed in.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // normalize removes any ".." segments, so the startsWith check below compares the
                // real destination against dir.
                Path out = dir.resolve(e.getName()).normalize();
                // Directory entries are skipped because createDirectories builds each file's
                // parents, and entries that would land outside dir are not written.
                if (e.isDirectory() || !out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads only up to the end of the current entry; REPLACE_EXISTING lets
                // reruns overwrite earlier output.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
