// Puts each Android archive's classes.jar on the class paths in place of the .aar, and makes R
// for the app (and the archives' packages) with Debian's aapt from src/main/res and their res.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def out = new File(project.build.directory, "aar")
out.mkdirs()
def resDirs = []
def packages = ["se.synenia.media.reader.base"]
def jarHandler = new DefaultArtifactHandler("jar")
jarHandler.addedToClasspath = true

project.artifacts.findAll { it.type == "aar" }.sort { it.artifactId }.each { a ->
    def dir = new File(out, "${a.groupId}-${a.artifactId}-${a.version}")
    def jar = new File(dir, "classes.jar")
    if (!jar.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            if (e.directory) return
            def target = new File(dir, e.name)
            target.parentFile.mkdirs()
            target.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
        if (!jar.exists()) { jar.parentFile.mkdirs(); new java.util.zip.ZipOutputStream(new FileOutputStream(jar)).close() }
        if (new File(dir, "res").isDirectory()) new File(dir, "res").eachFileRecurse { f ->
            if (f.name.endsWith(".xml")) {
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                if (fixed != text) f.text = fixed
            }
        }
    }
    def res = new File(dir, "res")
    def rtxt = new File(dir, "R.txt")
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    if (rtxt.exists() && rtxt.length() > 0) {
        def pkg = (new File(dir, "AndroidManifest.xml").text =~ /package="([^"]+)"/)[0][1]
        packages << pkg
    }
    a.file = jar
    a.artifactHandler = jarHandler
}

def gen = new File(project.build.directory, "generated-sources/r")
gen.mkdirs()
def cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", "${base}/src/main/AndroidManifest.xml", "-S", "${base}/src/main/res"]
resDirs.each { cmd += ["-S", it.path] }
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.path,
        "-F", "${project.build.directory}/resources.ap_", "--extra-packages", packages.unique().join(":")]
def proc = cmd.execute()
def err = new StringBuilder()
proc.waitForProcessOutput(new StringBuilder(), err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed: " + err)
def coreR = new File(gen, "androidx/core/R.java")
if (coreR.exists() && !coreR.text.contains("ColorStateListItem_android_lStar")) {
    coreR.text = coreR.text.replaceFirst(/(public static final int ColorStateListItem_lStar=(\w+);)/,
            '$1\n        public static final int ColorStateListItem_android_lStar=$2;')
}
