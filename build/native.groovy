// Build step run by gmavenplus at generate-sources (see pom.xml): compiles each C file of
// stubs/native (stand-ins for the app's native libraries) with gcc and the JNI headers of the JDK
// that runs Maven into target/native/lib<name>.so, which the tests load (java.library.path).
import java.nio.file.*

def sources = project.basedir.toPath().resolve('stubs/native')
def out = Paths.get(project.build.directory, 'native')
Files.createDirectories(out)
def jni = Paths.get(System.getProperty('java.home'), 'include')
Files.list(sources).filter { it.toString().endsWith('.c') }.each { c ->
    def lib = out.resolve('lib' + c.fileName.toString().replaceAll(/\.c$/, '') + '.so')
    if (Files.exists(lib) && Files.getLastModifiedTime(lib) >= Files.getLastModifiedTime(c)) return
    def cmd = ['gcc', '-shared', '-fPIC', '-O2', '-I' + jni, '-I' + jni.resolve('linux'),
               '-o', lib.toString(), c.toString(), '-lm', '-lpthread']
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def output = proc.inputStream.text
    if (proc.waitFor() != 0) throw new IllegalStateException('gcc failed:\n' + output)
}
