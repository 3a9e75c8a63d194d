// Build step run by gmavenplus at generate-sources (see pom.xml):
// 1. puts the classes.jar of every AAR dependency on the class path in place of the AAR;
// 2. copies src/main/java, less the files listed in excluded-sources.txt, to target/src-included;
// 3. adds stubs/java (stand-ins for outside code) as a source root;
// 4. links src/main/res with the AARs' resources through Debian's aapt, writing R for the app's
//    package and the extra packages, and the resource file that Robolectric loads.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir.toPath()
def target = Paths.get(project.build.directory)
def aarDir = target.resolve('aar')
Files.createDirectories(aarDir)

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def name = "${a.groupId}-${a.artifactId}-${a.version}"
    def jar = aarDir.resolve(name + '.jar')
    def res = aarDir.resolve('res').resolve(name)
    new ZipFile(a.file).withCloseable { zip ->
        if (!Files.exists(jar)) {
            def e = zip.getEntry('classes.jar')
            if (e) zip.getInputStream(e).withCloseable { Files.copy(it, jar) }
            else Files.write(jar, [0x50, 0x4b, 5, 6] as byte[] + new byte[18])
        }
        def manifest = zip.getEntry('AndroidManifest.xml')
        if (manifest) {
            def m = zip.getInputStream(manifest).getText('UTF-8') =~ /package="([^"]+)"/
            if (m.find() && zip.entries().find { it.name.startsWith('res/') && !it.directory }) packages << m.group(1)
        }
        if (!Files.exists(res)) {
            zip.entries().findAll { it.name.startsWith('res/') && !it.directory }.each { e ->
                def out = res.resolve(e.name.substring(4))
                Files.createDirectories(out.parent)
                def bytes = zip.getInputStream(e).bytes
                if (e.name.endsWith('.xml')) {
                    // aapt (v1) reads neither <id> tags, formats on android: attributes, nor forward @id references
                    def text = new String(bytes, 'UTF-8')
                            .replaceAll(/<id name=/, '<item type="id" name=')
                            .replaceAll(/<attr format="[^"]*" name="(android:[^"]*)"/, '<attr name="$1"')
                            .replaceAll(/"@id\//, '"@+id/')
                    bytes = text.getBytes('UTF-8')
                }
                Files.write(out, bytes)
            }
        }
    }
    if (Files.exists(res)) resDirs << res
    a.file = jar.toFile()
    a.artifactHandler = jarHandler
}

// Sources less the left-out list
def src = base.resolve('src/main/java')
def included = target.resolve('src-included')
def excluded = Files.readAllLines(base.resolve('excluded-sources.txt')).collect { it.trim() }
        .findAll { it && !it.startsWith('#') }
def isExcluded = { String rel -> excluded.any { it.endsWith('/') ? rel.startsWith(it) : rel == it } }
def wanted = [] as Set
Files.walk(src).filter { Files.isRegularFile(it) }.each { p ->
    def rel = src.relativize(p).toString().replace('\\', '/')
    if (isExcluded(rel)) return
    wanted << rel
    def out = included.resolve(rel)
    if (!Files.exists(out) || Files.getLastModifiedTime(out) != Files.getLastModifiedTime(p)) {
        Files.createDirectories(out.parent)
        Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
    }
}
if (Files.exists(included)) {
    Files.walk(included).filter { Files.isRegularFile(it) }.each { p ->
        if (!(included.relativize(p).toString().replace('\\', '/') in wanted)) Files.delete(p)
    }
}

// Resources
def rDir = target.resolve('generated-sources/r')
Files.createDirectories(rDir)
def apk = target.resolve('resources.ap_')
def extra = (project.properties['r.packages'].split(/[\s,]+/).findAll { it } + packages)
        .findAll { it != project.properties['app.package'] }.unique().join(':')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-J', rDir.toString(), '-M', base.resolve('src/main/AndroidManifest.xml').toString()]
if (Files.isDirectory(base.resolve('src/main/res'))) cmd += ['-S', base.resolve('src/main/res').toString()]
if (Files.isDirectory(base.resolve('src/main/assets'))) cmd += ['-A', base.resolve('src/main/assets').toString()]
resDirs.each { cmd += ['-S', it.toString()] }
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '--extra-packages', extra,
        '-F', apk.toString()]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def output = proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed:\n' + output)
project.addCompileSourceRoot(rDir.toString())
// stand-ins for outside code (listed in README.md)
if (Files.isDirectory(base.resolve('stubs/java'))) project.addCompileSourceRoot(base.resolve('stubs/java').toString())
// the stand-in backend server, which tests start in-process
if (Files.isDirectory(base.resolve('stubs/server'))) project.addTestCompileSourceRoot(base.resolve('stubs/server').toString())

def config = target.resolve('test-classes/com/android/tools/test_config.properties')
Files.createDirectories(config.parent)
Files.writeString(config, "android_resource_apk=${apk}\n" +
        "android_merged_manifest=${base.resolve('src/main/AndroidManifest.xml')}\n" +
        "android_custom_package=${project.properties['app.package']}\n")
