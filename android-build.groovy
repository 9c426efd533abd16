// The Android build steps Maven lacks, run by gmavenplus at initialize: resolves the flat list
// android-deps.txt without transitives, unpacks its AARs under target/aar, puts their jars on the
// class paths (the test section on the test path only), and runs Debian's aapt for the R classes
// of the app and of every AAR package and for the resource apk that Robolectric reads.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.resolution.ArtifactRequest

def target = new File(project.build.directory)
def system = session.container.lookup(RepositorySystem)
def artifacts = new LinkedHashSet(project.resolvedArtifacts)
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def resDirs = [], packages = []
def scope = 'compile'
new File(project.basedir, 'android-deps.txt').eachLine { line ->
    if (line == '[test]') { scope = 'test'; return }
    if (!line.trim()) return
    def p = line.trim().split(':')
    def aar = p.length == 4
    def request = new ArtifactRequest(new org.eclipse.aether.artifact.DefaultArtifact(p[0], p[1], aar ? 'aar' : 'jar', p[-1]),
            project.remoteProjectRepositories, null)
    def file = system.resolveArtifact(session.repositorySession, request).artifact.file
    def jars = [file]
    if (aar) {
        def dir = new File(target, "aar/${p[1]}-${p[-1]}")
        def res = new File(dir, 'res')
        if (!dir.exists()) {
            new java.util.zip.ZipFile(file).withCloseable { zip ->
                zip.entries().findAll { !it.directory }.each { entry ->
                    def out = new File(dir, entry.name)
                    out.parentFile.mkdirs()
                    out.bytes = zip.getInputStream(entry).bytes
                }
            }
            // aapt v1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
            if (res.exists()) res.eachFileRecurse { f ->
                if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                    f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                            .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                }
            }
        }
        jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        if (res.exists()) resDirs << res
    }
    artifacts.removeAll { it.groupId == p[0] && it.artifactId == p[1] }
    jars.findAll { it.exists() }.eachWithIndex { jar, i ->
        def artifact = new DefaultArtifact(p[0], p[1], p[-1], scope, 'jar', i ? "lib$i" : null, handler)
        artifact.file = jar
        artifacts << artifact
    }
}
project.resolvedArtifacts = artifacts

def generated = new File(target, 'generated-sources/r')
generated.mkdirs()
project.addCompileSourceRoot(generated.path)
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.apk')
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', generated, '-F', apk,
               '--extra-packages', packages.unique().join(':')] + resDirs.collectMany { ['-S', it] }
def aapt = command*.toString().execute()
aapt.waitForProcessOutput(System.out, System.err)
if (aapt.exitValue()) throw new IllegalStateException("aapt failed: ${command.join(' ')}")

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=$manifest\nandroid_resource_apk=$apk\nandroid_custom_package=com.elvidex.dzienniktankowa\n"
