/*
 * Turns the unpacked library archives and the app's res dirs into the inputs an aapt v1 build and
 * Robolectric need, driven only by key=value arguments gathered into the static opt map. main runs
 * its steps in a fixed order, and each step consumes what the previous one wrote under out. The
 * aapt-produced R.txt feeds both the check of the committed R.java and the library R classes. Two
 * static lists carry state between steps: writePublicXml fills missingR, which the committed-R
 * check reads to excuse fields with no resource, and writeLibraryR fills absent, which main writes
 * out afterwards. A failed check throws, so later outputs of that run are not written.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android resource step of the Maven build (no Gradle, no SDK), run with the JDK's source launcher:
 *   java tools/AndroidResources.java key=value ...
 * 1. copies the res/ of every unpacked AAR, rewriting what Debian's aapt (v1) cannot read
 *    (<id>, <macro>, fraction <dimen>, re-typed android: attrs / duplicates in declare-styleable, forward @id refs);
 * 2. merges the AAR manifests into the app manifest (application components, meta-data, permissions);
 * 3. runs aapt package against Debian's framework-res.apk (API 29; AAR folders qualified -v30 and above are left out) -> resources.ap_ + R.txt;
 * 4. checks the committed app R.java against R.txt (public.xml must pin every id);
 * 5. writes an R class per AAR package (its own R.txt symbols, merged ids);
 * 6. writes com/android/tools/test_config.properties for Robolectric.
 */
public class AndroidResources {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * Attributes in this namespace are stripped from imported library elements, and
   * tools:node="remove" drops the element that carries it.
   */
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  /**
   * Filled once by main and read by req and by helpers such as writePublicXml, which look up
   * sources and missingResources here.
   */
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      // Only the first '=' splits, so a value may itself contain '='; an argument with no '='
      // gives i = -1 and substring throws.
      int i = a.indexOf('=');
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    long t0 = System.currentTimeMillis();
    Path out = Paths.get(req("out"));
    Files.createDirectories(out);
    // Each list is empty when its option is absent or not a directory; test archives go through
    // the same resource and manifest steps but get their R classes under genTest.
    List<Aar> main = listAars(opt.get("aars"), false);
    List<Aar> test = listAars(opt.get("testAars"), true);
    List<Aar> all = new ArrayList<>(main);
    all.addAll(test);

    // 1. filtered resources
    Map<String, String> macros = new HashMap<>();
    // Definitions from every archive are gathered before any file is filtered, so a reference can
    // resolve to a macro defined in any archive; a later definition of the same name overwrites an
    // earlier one.
    Pattern macroDef = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    for (Aar a : all) {
      if (a.res == null) continue;
      for (Path f : xmlFiles(a.res)) {
        // Only files directly inside a values* folder are searched for definitions.
        if (!f.getParent().getFileName().toString().startsWith("values")) continue;
        String t = Files.readString(f);
        if (!t.contains("<macro")) continue;
        Matcher m = macroDef.matcher(t);
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    }
    // Counters indexed as filterRes bumps them: id tags, macros, fraction dimens, android attr
    // formats, duplicate styleable attrs, forward id refs; printed in the closing summary.
    int[] stats = new int[6];
    List<Path> resDirs = new ArrayList<>();
    for (Aar a : all) {
      if (a.res == null) continue;
      Path dst = out.resolve("res").resolve(a.name);
      // The .filtered stamp makes filtering a one-time step per archive name: a later run reuses
      // the directory without looking at its contents.
      Path stamp = dst.resolve(".filtered");
      // Added before the stamp check so a reused directory is still passed to aapt.
      resDirs.add(dst);
      if (Files.exists(stamp)) continue;
      // The stamp is written only after filtering finishes, so an interrupted run leaves no stamp
      // and the directory is cleared and rebuilt next time.
      deleteTree(dst);
      filterRes(a.res, dst, macros, macroDef, stats);
      Files.writeString(stamp, "");
    }
    // merged assets (aapt takes one -A here)
    Path assets = out.resolve("assets");
    // Assets are rebuilt on every run; copyTree replaces same-named files, so the archive later in
    // the list wins a path clash.
    deleteTree(assets);
    Files.createDirectories(assets);
    for (Aar a : all) {
      Path as = a.dir.resolve("x/assets");
      if (Files.isDirectory(as)) copyTree(as, assets);
    }

    // 2. merged manifest
    String appPkg = req("package");
    Path merged = out.resolve("AndroidManifest.xml");
    // Order matters in mergeManifests: for a given tag and name, the first element seen is kept,
    // so the app manifest wins, then archives in list order, then extra manifests.
    List<Aar> manifestSources = new ArrayList<>(all);
    if (opt.containsKey("extraManifests")) {
      for (String m : opt.get("extraManifests").split(",")) {
        if (!Files.isRegularFile(Paths.get(m))) continue;
        Aar x = new Aar();
        // Extra manifests are wrapped as archives with the app's package, so relative component
        // names in them expand against the app; paths that are not regular files are skipped
        // without notice.
        x.name = m; x.manifest = Paths.get(m); x.pkg = appPkg;
        manifestSources.add(x);
      }
    }
    mergeManifests(Paths.get(req("manifest")), manifestSources, appPkg, merged);

    // 2b. app res: copied to out/app-res/N with values/public.xml generated from the committed R.java,
    //     so every id in R.java is pinned (R.java stays the only source of truth)
    List<String> appRes = new ArrayList<>(List.of(req("res").split(",")));
    // Pinning runs only with a committed R.java and unless pinFromCommittedR is set to anything
    // other than true.
    if (opt.containsKey("committedR") && "true".equals(opt.getOrDefault("pinFromCommittedR", "true"))) {
      List<String> copies = new ArrayList<>();
      for (int i = 0; i < appRes.size(); i++) {
        // Each app res dir is copied to app-res/<index>, so the originals are never written to.
        Path src = Paths.get(appRes.get(i)), dst = out.resolve("app-res/" + i);
        deleteTree(dst);
        copyTree(src, dst);
        // public.xml goes into the first copy only but is built from every original dir, because
        // one R.java covers the resources of all of them.
        if (i == 0) writePublicXml(Paths.get(opt.get("committedR")), appRes, dst.resolve("values/public.xml"));
        copies.add(dst.toString());
      }
      // From here on aapt is given the copies instead of the original dirs.
      appRes = copies;
    }

    // 3. aapt
    Path apk = out.resolve("resources.ap_");
    // aapt writes its own R.java under -J; only R.txt is read afterwards, and this folder is
    // cleared each run so stale output never lingers.
    Path scratch = out.resolve("r-scratch");
    deleteTree(scratch);
    Files.createDirectories(scratch);
    // --output-text-symbols puts R.txt into out, which step 4 reads; -I points at the framework
    // apk every library attr must resolve against.
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", merged.toString(), "-I", req("androidJar"), "-A", assets.toString(),
        "-F", apk.toString(), "-J", scratch.toString(), "--output-text-symbols", out.toString()));
    // App dirs precede library dirs; aapt gives earlier -S directories priority, so app resources
    // override library ones of the same name.
    for (String r : appRes) { cmd.add("-S"); cmd.add(r); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    // The exact command is kept so a failing run can be repeated by hand.
    Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    // All output goes to aapt.log, which is read back and echoed only when aapt fails.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.resolve("aapt.log").toFile()).start();
    int rc = p.waitFor();
    String log = Files.readString(out.resolve("aapt.log"));
    if (rc != 0) {
      System.err.println(log);
      throw new RuntimeException("aapt failed (rc=" + rc + "), see " + out.resolve("aapt.log"));
    }

    // 4. R.txt and the committed R.java
    Map<String, String> ids = new LinkedHashMap<>();       // "type/name" -> value (or "{ .. }" for styleable arrays)
    for (String line : Files.readAllLines(out.resolve("R.txt"))) {
      // R.txt lines look like "int drawable icon 0x7f020000" or "int[] styleable Foo { 0x1, 0x2
      // }"; splitting into at most four parts keeps the array literal whole, so ids maps
      // "drawable/icon" to "0x7f020000".
      String[] s = line.split(" ", 4);
      if (s.length == 4) ids.put(s[1] + "/" + s[2], s[3]);
    }
    List<String> problems = new ArrayList<>();
    int checked = 0;
    // The committed R.java is scanned line by line with regexes: a class line sets the current
    // type and each int field under it is looked up in ids as "type/field".
    if (opt.containsKey("committedR")) {
      String cur = null;
      Pattern cls = Pattern.compile("\\s*public static final class (\\w+)");
      // Only int fields with a decimal or hex literal match; int[] styleable arrays never match
      // and are not compared.
      Pattern fld = Pattern.compile("\\s*public static (?:final )?int (\\w+) = (\\d+|0x[0-9a-fA-F]+);");
      for (String line : Files.readAllLines(Paths.get(opt.get("committedR")))) {
        Matcher m = cls.matcher(line);
        if (m.lookingAt()) { cur = m.group(1); continue; }
        m = fld.matcher(line);
        if (m.lookingAt() && cur != null) {
          checked++;
          // Long.decode reads both forms, so 0x7f0a0001 and 2131361793 compare equal.
          long want = Long.decode(m.group(2));
          String got = ids.get(cur + "/" + m.group(1));
          // A field with no resource is tolerated only if writePublicXml already recorded it in
          // missingR.
          if (got == null) {
            if (!missingR.contains(cur + "/" + m.group(1))) problems.add(cur + "." + m.group(1) + " = 0x" + Long.toHexString(want) + ": no such resource");
          }
          else if (Long.decode(got) != want) problems.add(cur + "." + m.group(1) + " = 0x" + Long.toHexString(want) + " but aapt gave " + got);
        }
      }
      // A second pass collects every pinned key, so app resources that aapt gave an id not in the
      // committed file can be reported; these only print a warning.
      Set<String> committed = new HashSet<>();
      cur = null;
      for (String line : Files.readAllLines(Paths.get(opt.get("committedR")))) {
        Matcher m = cls.matcher(line);
        if (m.lookingAt()) { cur = m.group(1); continue; }
        m = fld.matcher(line);
        if (m.lookingAt() && cur != null) committed.add(cur + "/" + m.group(1));
      }
      // Keys come from the original res dirs with '.' flattened to '_', the form R.txt uses.
      for (String r : req("res").split(",")) {
        for (String k : appResourceKeys(Paths.get(r))) {
          if (!committed.contains(k) && ids.containsKey(k))
            System.out.println("  WARNING app resource " + k + " = " + ids.get(k) + " has no pinned id (not in the committed R.java)");
        }
      }
      // All mismatches are printed before throwing, so one run shows every one of them.
      if (!problems.isEmpty()) {
        problems.forEach(System.err::println);
        throw new RuntimeException(problems.size() + " committed R ids differ from aapt's (res/values/public.xml must pin them)");
      }
    }

    // 5. library R classes
    int[] gen = new int[3];
    // Main and test classes share the gen counters, so the summary totals both.
    writeLibraryR(main, ids, Paths.get(req("genMain")), gen);
    if (opt.containsKey("genTest")) writeLibraryR(test, ids, Paths.get(opt.get("genTest")), gen);

    // Lists the R.txt symbols of archives that aapt never produced; written on every run that gets
    // this far.
    Files.write(out.resolve("absent-library-symbols.txt"), absent);

    // 6. Robolectric build-system properties
    if (opt.containsKey("testConfig")) {
      // Robolectric reads these keys to find the merged manifest and resource apk; absolute paths
      // keep them valid whatever the test working directory is.
      Path tc = Paths.get(opt.get("testConfig"));
      Files.createDirectories(tc.getParent());
      Files.writeString(tc, "android_merged_manifest=" + merged.toAbsolutePath() + "\n"
          + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
          + "android_custom_package=" + appPkg + "\n");
    }
    // Reaching this line means step 4 found no differing id, since it throws otherwise, so the
    // count is printed as a literal 0.
    System.out.printf("AndroidResources: %d AARs (%d with res), %d macros; rewrites: id %d, macro %d, fraction-dimen %d, android-attr-format %d, dup-attr %d, fwd-id %d;%n"
        + "  aapt ok (%d resources in R.txt), committed R: %d ids checked, 0 differ; library R: %d packages, %d fields (%d symbols absent); %d ms%n",
        all.size(), resDirs.size(), macros.size(), stats[0], stats[1], stats[2], stats[3], stats[4], stats[5],
        ids.size(), checked, gen[0], gen[1], gen[2], System.currentTimeMillis() - t0);
  }

  /** "type/name_with_underscores" of every resource declared in an app res dir (values entries and files). */
  static Set<String> appResourceKeys(Path res) throws Exception {
    // Sorted set in R field form: "style/Theme.App" becomes "style/Theme_App", matching R.txt and
    // R.java names.
    Set<String> keys = new TreeSet<>();
    for (String k : appResourceNames(res)) keys.add(k.replace('.', '_'));
    return keys;
  }

  /** "type/name" (real names) of every resource declared in an app res dir. */
  static Set<String> appResourceNames(Path res) throws Exception {
    Set<String> keys = new TreeSet<>();
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    try (Stream<Path> dirs = Files.list(res)) {
      for (Path d : dirs.collect(Collectors.toList())) {
        // Everything after the first '-' is dropped, so drawable-hdpi and drawable give the same
        // type.
        String base = d.getFileName().toString().split("-")[0];
        try (Stream<Path> files = Files.list(d)) {
          for (Path p : files.collect(Collectors.toList())) {
            String fn = p.getFileName().toString();
            // Outside values each file is one resource named up to the first '.', so icon.9.png
            // gives drawable/icon.
            if (!base.equals("values")) { keys.add(base + "/" + fn.substring(0, fn.indexOf('.'))); continue; }
            // public.xml only pins ids and declares no resource of its own.
            if (fn.equals("public.xml")) continue;
            for (Element e : children(f.newDocumentBuilder().parse(p.toFile()).getDocumentElement())) {
              String t = e.getTagName();
              // An <item> takes its type from the type attribute, and both array kinds share the R
              // type array.
              if (t.equals("item")) t = e.getAttribute("type");
              if (t.equals("string-array") || t.equals("integer-array")) t = "array";
              // declare-styleable blocks and elements without a name are left out.
              if (t.equals("declare-styleable") || e.getAttribute("name").isEmpty()) continue;
              keys.add(t + "/" + e.getAttribute("name"));
            }
          }
        }
      }
    }
    return keys;
  }

  /**
   * "type/name" keys of R.java fields allowed to lack a resource; filled by writePublicXml and
   * read by the committed-R check in main.
   */
  static Set<String> missingR = new HashSet<>();

  /** <public type name id/> for every field of the committed R.java (R names have '.' flattened to '_'). */
  static void writePublicXml(Path rjava, List<String> resDirs, Path out) throws Exception {
    // Maps flattened keys back to the declared names, since public.xml needs the real name, e.g.
    // "style/Theme_App" to "Theme.App".
    Map<String, String> real = new HashMap<>();   // "type/flattened" -> real resource name
    for (String r : resDirs) for (String k : appResourceNames(Paths.get(r))) {
      String t = k.substring(0, k.indexOf('/')), n = k.substring(k.indexOf('/') + 1);
      real.put(t + "/" + n.replace('.', '_'), n);
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from the committed R.java -->\n<resources>\n");
    List<String> missing = new ArrayList<>();
    String cur = null;
    Pattern cls = Pattern.compile("\\s*public static final class (\\w+)");
    Pattern fld = Pattern.compile("\\s*public static (?:final )?int (\\w+) = (\\d+|0x[0-9a-fA-F]+);");
    int n = 0;
    for (String line : Files.readAllLines(rjava)) {
      Matcher m = cls.matcher(line);
      if (m.lookingAt()) { cur = m.group(1); continue; }
      m = fld.matcher(line);
      // styleable fields are not single resources with one id, so none of them is pinned.
      if (!m.lookingAt() || cur == null || cur.equals("styleable")) continue;
      String name = real.get(cur + "/" + m.group(1));
      // A field whose resource is declared in none of the res dirs is collected instead of pinned.
      if (name == null) { missing.add(cur + "/" + m.group(1)); continue; }
      // %08x pads to eight hex digits, so 2131361793 is written as 0x7f0a0001.
      sb.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", cur, name, Long.decode(m.group(2))));
      n++;
    }
    sb.append("</resources>\n");
    // Checked after the text is built but before any write, so a public.xml that copyTree brought
    // along from the first res dir stops the run rather than being overwritten.
    if (Files.exists(out)) throw new IllegalStateException(out + " exists: drop the committed public.xml, it is generated from R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.toString());
    // With sources given, fields that no source names move to missingR and no longer count as
    // missing.
    if (opt.containsKey("sources")) {       // R names that no code uses need no resource
      Set<String> used = usedRNames(Paths.get(opt.get("sources")));
      List<String> unused = missing.stream().filter(k -> !used.contains(k)).collect(Collectors.toList());
      missing.removeAll(unused);
      missingR.addAll(unused);
      if (!unused.isEmpty()) System.out.println("  " + unused.size() + " R.java fields that no code uses have no resource");
    }
    // Written even when empty, so the file always matches the latest run that reached it.
    Files.write(Paths.get(req("out")).resolve("missing-resources.txt"), missing);
    if (!missing.isEmpty()) {
      String msg = missing.size() + " R.java fields have no resource in res/: " + missing.subList(0, Math.min(30, missing.size()));
      // Remaining fields stop the run unless missingResources=warn; the message lists at most the
      // first 30.
      if (!"warn".equals(opt.get("missingResources"))) throw new IllegalStateException(msg + " (missingResources=warn to go on)");
      System.out.println("  WARNING " + msg);
      // Under warn they also join missingR, so step 4 does not report them a second time.
      missingR.addAll(missing);
    }
    System.out.println("  public.xml: " + n + " ids pinned from " + rjava.getFileName());
  }

  /** "type/name" of every R.type.name that the Kotlin and Java sources under dir name. */
  static Set<String> usedRNames(Path dir) throws IOException {
    Set<String> used = new HashSet<>();
    // \b keeps names like MyR.x from matching, while a qualified use such as android.R.string.ok
    // still counts as string/ok.
    Pattern ref = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
    try (Stream<Path> w = Files.walk(dir)) {
      for (Path f : w.filter(f -> f.toString().endsWith(".kt") || f.toString().endsWith(".java")).collect(Collectors.toList())) {
        Matcher m = ref.matcher(Files.readString(f));
        while (m.find()) used.add(m.group(1) + "/" + m.group(2));
      }
    }
    return used;
  }

  static String req(String k) {
    String v = opt.get(k);
    // A missing required option stops the run with its key named.
    if (v == null) throw new IllegalArgumentException("missing " + k + "=");
    return v;
  }

  /**
   * One unpacked archive folder, or an extra manifest wrapped as one, in which case dir, res and
   * rtxt stay null; res is null when the archive holds no files under res, which is how later
   * steps skip it.
   */
  static class Aar {
    String name, pkg;
    Path dir, res, manifest, rtxt;
    boolean test;
  }

  static List<Aar> listAars(String dir, boolean test) throws Exception {
    List<Aar> l = new ArrayList<>();
    if (dir == null || !Files.isDirectory(Paths.get(dir))) return l;
    try (Stream<Path> s = Files.list(Paths.get(dir))) {
      // Sorted so archive order, and with it which duplicate wins in later steps, is the same on
      // every run.
      for (Path d : s.sorted().collect(Collectors.toList())) {
        Path x = d.resolve("x");
        // A folder counts as an archive only if x/AndroidManifest.xml is a regular file.
        if (!Files.isRegularFile(x.resolve("AndroidManifest.xml"))) continue;
        Aar a = new Aar();
        a.name = d.getFileName().toString();
        a.dir = d;
        a.test = test;
        a.manifest = x.resolve("AndroidManifest.xml");
        // The package is taken from the first package="..." in the raw text; when none is found it
        // is null, which drops the archive from R class writing and from relative name expansion.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(a.manifest));
        a.pkg = m.find() ? m.group(1) : null;
        Path res = x.resolve("res");
        if (Files.isDirectory(res)) {
          try (Stream<Path> w = Files.walk(res)) {
            // A res dir holding only empty folders is treated as absent.
            if (w.anyMatch(Files::isRegularFile)) a.res = res;
          }
        }
        // Set even when the file does not exist; writeLibraryR checks that before reading.
        a.rtxt = x.resolve("R.txt");
        l.add(a);
      }
    }
    return l;
  }

  static List<Path> xmlFiles(Path root) throws IOException {
    try (Stream<Path> w = Files.walk(root)) {
      return w.filter(f -> Files.isRegularFile(f) && f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
  }

  /**
   * Matches both the self-closing and the empty-element form of <id>.
   */
  static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  /**
   * Matches a numeric value followed by % or %p, such as 50%p, which is rewritten as an item typed
   * dimen.
   */
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
  /**
   * Catches format on android: attrs in either attribute order; the format is dropped so the attr
   * only references the framework one.
   */
  static final Pattern ANDROID_ATTR_FMT1 = Pattern.compile("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"");
  static final Pattern ANDROID_ATTR_FMT2 = Pattern.compile("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"");
  /**
   * Lazy, so each declare-styleable block is matched on its own.
   */
  static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
  /**
   * Only bare references like <attr name="x"/> are deduplicated; attrs with a body or a format are
   * left as they are.
   */
  static final Pattern ATTR_REF = Pattern.compile("<attr name=\"([^\"]+)\"\\s*/>");
  /**
   * Reads the API level at the end of a folder name, so values-v30 gives 30 and values-night-v31
   * gives 31.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  /**
   * Rewrites XML as text with regexes rather than parsing it, and each counter rises once per
   * changed file, not once per match.
   */
  static void filterRes(Path src, Path dst, Map<String, String> macros, Pattern macroDef, int[] st) throws IOException {
    try (Stream<Path> w = Files.walk(src)) {
      for (Path f : w.collect(Collectors.toList())) {
        Path d = dst.resolve(src.relativize(f).toString());
        Matcher api = API_QUALIFIER.matcher(f.getParent().getFileName().toString());
        // A path is skipped when its parent folder is -v30 or above, so values-v31/x.xml is
        // dropped while the folder values-v31 itself is still created empty; src is exempt because
        // its parent lies outside the tree.
        if (!f.equals(src) && api.find() && Integer.parseInt(api.group(1)) >= 30) continue;   // framework-res.apk is API 29
        if (Files.isDirectory(f)) { Files.createDirectories(d); continue; }
        Files.createDirectories(d.getParent());
        // Non-XML files, such as images, are copied byte for byte.
        if (!f.toString().endsWith(".xml")) { Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING); continue; }
        boolean values = f.getParent().getFileName().toString().startsWith("values");
        String t = Files.readString(f), u;
        if (values) {
          // aapt2-only syntax -> aapt v1 syntax
          u = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
          if (!u.equals(t)) st[0]++;
          t = u;
          // Definitions are removed from values files; their values were already gathered into
          // macros.
          u = macroDef.matcher(t).replaceAll("");
          if (!u.equals(t)) st[1]++;
          t = u;
          u = FRACTION_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
          if (!u.equals(t)) st[2]++;
          t = u;
          u = t.replace("<attr name=\"android:lStar\"/>", "");   // API 31 attr, absent from framework-res.apk
          if (!u.equals(t)) st[3]++;
          t = u;
          // Runs after the lStar removal and shares its counter.
          u = ANDROID_ATTR_FMT2.matcher(ANDROID_ATTR_FMT1.matcher(t).replaceAll("<attr name=\"$1\"")).replaceAll("<attr name=\"$1\"");
          if (!u.equals(t)) st[3]++;
          t = u;
          // Each styleable block is rebuilt: the first reference to each attr name is kept, later
          // repeats are dropped, and text between them is copied unchanged.
          Matcher m = STYLEABLE.matcher(t);
          StringBuilder sb = new StringBuilder();
          while (m.find()) {
            Set<String> seen = new HashSet<>();
            StringBuilder block = new StringBuilder();
            Matcher a = ATTR_REF.matcher(m.group());
            int last = 0;
            while (a.find()) {
              block.append(m.group(), last, a.start());
              if (seen.add(a.group(1))) block.append(a.group()); else st[4]++;
              last = a.end();
            }
            block.append(m.group().substring(last));
            // quoteReplacement stops '$' or '\' inside the block from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
          }
          m.appendTail(sb);
          t = sb.toString();
        } else {
          // aapt v1 resolves @id/x only if x is already defined; aapt2 allows forward references
          u = t.replace("=\"@id/", "=\"@+id/");
          if (!u.equals(t)) st[5]++;
          t = u;
        }
        if (t.contains("@macro/")) {
          // Up to five rounds, so a macro whose value names another macro still resolves; unknown
          // names are left as written and the counter rises once per file.
          for (int i = 0; i < 5 && t.contains("@macro/"); i++) {
            t = MACRO_REF.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
          }
          st[1]++;
        }
        Files.writeString(d, t);
      }
    }
  }

  // ---------------------------------------------------------------- manifest merge
  static void mergeManifests(Path app, List<Aar> libs, String appPkg, Path out) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed because android:name and the tools: markers are read by
    // namespace URI.
    f.setNamespaceAware(true);
    Document doc = f.newDocumentBuilder().parse(app.toFile());
    Element root = doc.getDocumentElement();
    root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:tools", TOOLS_NS);
    // Throws when the app manifest has no application element.
    Element appEl = child(root, "application");
    for (Aar a : libs) {
      Document ld = f.newDocumentBuilder().parse(a.manifest.toFile());
      Element lr = ld.getDocumentElement();
      for (Element e : children(lr)) {
        String tag = e.getTagName();
        if (tag.equals("uses-permission") || tag.equals("permission") || tag.equals("uses-permission-sdk-23")) {
          // Each permission is added once per android:name, inserted before application so it
          // precedes it in the output.
          if (find(root, tag, name(e)) == null) {
            Element imp = importClean(doc, e, a.pkg, appPkg);
            if (imp != null) root.insertBefore(imp, appEl);
          }
        } else if (tag.equals("application")) {
          for (Element c : children(e)) {
            Element imp = importClean(doc, c, a.pkg, appPkg);
            if (imp == null) continue;
            // A component already present with this tag and name is not replaced; only its
            // children whose name it lacks, or that have no name, are added to it.
            Element have = find(appEl, c.getTagName(), name(imp));
            if (have == null) appEl.appendChild(imp);
            else for (Element cc : children(imp)) {         // e.g. ComponentDiscoveryService meta-data from many AARs
              if (name(cc).isEmpty() || find(have, cc.getTagName(), name(cc)) == null) have.appendChild(cc);
            }
          }
        }
      }
    }
    // Serialised with indentation by the default JAXP transformer.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
  }

  static Element importClean(Document doc, Element e, String libPkg, String appPkg) {
    // tools:node="remove" on a library element drops it entirely.
    if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) return null;
    Element c = (Element) doc.importNode(e, true);
    clean(c, libPkg, appPkg, true);
    return c;
  }

  static void clean(Element e, String libPkg, String appPkg, boolean top) {
    NamedNodeMap at = e.getAttributes();
    // Goes backwards because removing an attribute shifts the indices of those after it.
    for (int i = at.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) at.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI())) { e.removeAttributeNode(a); continue; }
      // ${applicationId} is replaced in every attribute value.
      String v = a.getValue().replace("${applicationId}", appPkg);
      // A relative name such as .Service becomes libPkg.Service, but only on these component tags
      // and application.
      if (ANDROID_NS.equals(a.getNamespaceURI()) && a.getLocalName().equals("name") && libPkg != null
          && List.of("activity", "activity-alias", "service", "receiver", "provider", "application").contains(e.getTagName())
          && v.startsWith(".")) v = libPkg + v;
      a.setValue(v);
    }
    // children returns a separate list, so removing a child during this loop is allowed.
    for (Element c : children(e)) {
      if ("remove".equals(c.getAttributeNS(TOOLS_NS, "node"))) e.removeChild(c);
      else clean(c, libPkg, appPkg, false);
    }
  }

  /**
   * Empty string when absent, so unnamed elements all compare equal in find.
   */
  static String name(Element e) { return e.getAttributeNS(ANDROID_NS, "name"); }

  static Element child(Element p, String tag) {
    for (Element c : children(p)) if (c.getTagName().equals(tag)) return c;
    throw new IllegalStateException("no <" + tag + ">");
  }

  /**
   * First direct child with this tag and android:name, or null.
   */
  static Element find(Element p, String tag, String name) {
    for (Element c : children(p)) if (c.getTagName().equals(tag) && name(c).equals(name)) return c;
    return null;
  }

  /**
   * Direct element children in document order; text and comment nodes are skipped.
   */
  static List<Element> children(Element p) {
    List<Element> l = new ArrayList<>();
    for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }

  // ---------------------------------------------------------------- library R classes
  static List<String> absent = new ArrayList<>();

  /**
   * Writes one R class per package, taking symbol names from each archive's own R.txt but values
   * from the app's merged R.txt, so library code sees the final ids.
   */
  static void writeLibraryR(List<Aar> aars, Map<String, String> ids, Path gen, int[] cnt) throws IOException {
    // gen is cleared first, so classes of archives no longer listed disappear.
    deleteTree(gen);
    // package -> type -> (name -> value)
    Map<String, Map<String, Map<String, String>>> byPkg = new TreeMap<>();
    for (Aar a : aars) {
      // Archives without a package, without an R.txt, or with an empty one produce no class.
      if (a.pkg == null || !Files.isRegularFile(a.rtxt)) continue;
      List<String> lines = Files.readAllLines(a.rtxt);
      if (lines.isEmpty()) continue;
      // Archives sharing a package merge into one R class; a name listed twice keeps the last
      // value, which is the same merged id.
      Map<String, Map<String, String>> types = byPkg.computeIfAbsent(a.pkg, k -> new TreeMap<>());
      for (String line : lines) {
        String[] s = line.split(" ", 4);
        if (s.length < 3) continue;
        String v = ids.get(s[1] + "/" + s[2]);
        // Symbols the merged R.txt lacks are left out of the class and recorded for
        // absent-library-symbols.txt.
        if (v == null) { cnt[2]++; absent.add(a.name + ": " + s[1] + "/" + s[2]); continue; }
        types.computeIfAbsent(s[1], k -> new TreeMap<>()).put(s[2], v);
      }
    }
    for (var pe : byPkg.entrySet()) {
      StringBuilder sb = new StringBuilder("/* generated by tools/AndroidResources.java from the AAR's R.txt and the merged ids */\npackage ")
          .append(pe.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
      for (var te : pe.getValue().entrySet()) {
        sb.append("  public static final class ").append(te.getKey()).append(" {\n    private ").append(te.getKey()).append("() {}\n");
        for (var fe : te.getValue().entrySet()) {
          String v = fe.getValue();
          // Styleable values start with '{', which makes the field an int[] initialised with
          // R.txt's array literal.
          boolean arr = v.startsWith("{");
          sb.append("    public static final int").append(arr ? "[] " : " ").append(fe.getKey()).append(" = ").append(v).append(";\n");
          cnt[1]++;
        }
        sb.append("  }\n");
      }
      sb.append("}\n");
      // com.example.lib gives com/example/lib/R.java under gen.
      Path f = gen.resolve(pe.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.toString());
      cnt[0]++;
    }
  }

  // ---------------------------------------------------------------- files
  static void deleteTree(Path p) throws IOException {
    // Reverse order puts children before their parents, so each folder is already empty when
    // deleted.
    if (!Files.exists(p)) return;
    try (Stream<Path> w = Files.walk(p)) {
      for (Path x : w.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void copyTree(Path src, Path dst) throws IOException {
    try (Stream<Path> w = Files.walk(src)) {
      for (Path f : w.collect(Collectors.toList())) {
        // Resolving by string keeps the copy working when src and dst are on different file
        // systems.
        Path d = dst.resolve(src.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(d);
        else Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
