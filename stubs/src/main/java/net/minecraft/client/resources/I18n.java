// Stand-in for Minecraft 1.12.2's I18n, not the game: reads every assets/<domain>/lang/en_us.lang
// it can find on the class path.
package net.minecraft.client.resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Text always comes from the en_us.lang files found on the class path and loaded on first use,
 * whatever language the player picked, while the game's I18n uses the chosen language and resource
 * packs.
 */
public class I18n {
    private static Map<String, String> entries;
    private static final Set<String> domainsRead = new HashSet<>();

    /** format: the English text for the key with the args formatted in; an unknown key comes back as the key. */
    public static String func_135052_a(String key, Object... args) {
        String value = entries().get(key);
        // A key missing after the first scan triggers one more class path lookup for its domain,
        // the text before the first dot; the game's I18n has no such step.
        if (value == null && key.indexOf('.') > 0) value = readDomain(key.substring(0, key.indexOf('.'))).get(key);
        if (value == null) value = key;
        try {
            return String.format(value, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + value;
        }
    }

    private static synchronized Map<String, String> entries() {
        if (entries != null) return entries;
        entries = new HashMap<>();
        try {
            Enumeration<URL> roots = I18n.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] domains = new File(root.toURI()).listFiles();
                    if (domains == null) continue;
                    for (File domain : domains) {
                        File lang = new File(domain, "lang/en_us.lang");
                        if (lang.isFile()) load(lang.toURI().toURL().openStream());
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    Enumeration<JarEntry> jarEntries = jar.entries();
                    while (jarEntries.hasMoreElements()) {
                        String name = jarEntries.nextElement().getName();
                        if (name.matches("assets/[^/]+/lang/en_us\\.lang")) load(jar.getInputStream(jar.getJarEntry(name)));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return entries;
    }

    /** Also reads assets/<domain>/lang/en_us.lang directly, for class path entries the scan cannot list. */
    private static synchronized Map<String, String> readDomain(String domain) {
        if (domainsRead.add(domain)) {
            try {
                Enumeration<URL> files = I18n.class.getClassLoader().getResources("assets/" + domain + "/lang/en_us.lang");
                while (files.hasMoreElements()) load(files.nextElement().openStream());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
        }
        return entries;
    }

    /** Reads key=value lines; # starts a comment. Like the game, %d and %f become %s. */
    private static void load(InputStream in) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (line.isEmpty() || line.charAt(0) == '#' || eq < 0) continue;
                entries.put(line.substring(0, eq), line.substring(eq + 1).replaceAll("%(\\d+\\$)?[\\d.]*[df]", "%$1s"));
            }
        }
    }
}
