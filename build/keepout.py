#!/usr/bin/env python3
"""Writes the keep-out list of pom.xml: the sources that do not compile yet.

Run from the project's root after `mvn -q generate-sources`. It compiles src/main/java and
stubs/ with javac, without a source path (so a file compiles only with the files kept in),
drops every file that has an error, and repeats until the rest compiles; what was dropped
goes between the KEEPOUT markers of pom.xml. Classes go to a scratch folder.
"""
import glob, os, re, subprocess, sys, tempfile

ROOTS = ("src/main/java", "stubs")
subprocess.run(["mvn", "-q", "dependency:build-classpath", "-Dmdep.outputFile=target/keepout-classpath.txt"], check=True)
# The aars' own jars, not target/classes, which may hold classes of sources kept out now.
aar_jars = [j for j in glob.glob("target/aar/*/classes.jar") + glob.glob("target/aar/*/libs/*.jar")
            if not os.path.basename(os.path.dirname(j.replace("/libs/", "/"))).startswith("androidx.")]
classpath = os.pathsep.join([open("target/keepout-classpath.txt").read().strip()] + aar_jars)
generated = glob.glob("target/generated-sources/r/**/*.java", recursive=True)
# Plain files first, so that a piece such as A.2.java or A$1.java is the one reported as a duplicate.
sources = sorted((p for root in ROOTS for p in glob.glob(root + "/**/*.java", recursive=True)),
                 key=lambda p: (os.path.basename(p).count(".") > 1 or "$" in p, p))
kept = list(sources)
with tempfile.TemporaryDirectory() as out:
    empty = os.path.join(out, "empty")
    os.mkdir(empty)
    while True:
        listing = os.path.join(out, "sources.txt")
        open(listing, "w").write("\n".join(kept + generated))
        run = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-implicit:none",
                              "-Xmaxerrs", "1000000", "-sourcepath", empty, "-d", os.path.join(out, "classes"),
                              "-cp", classpath, "@" + listing], capture_output=True, text=True)
        bad = {m.group(1) for m in re.finditer(r"^(.+\.java):\d+: error:", run.stdout + run.stderr, re.M)}
        bad = {os.path.relpath(b) for b in bad}
        if run.returncode == 0 and not bad:
            break
        if not bad & set(kept):
            sys.exit("javac failed without an error in a kept source:\n" + (run.stdout + run.stderr)[-3000:])
        kept = [p for p in kept if p not in bad]
        print(f"kept {len(kept)} of {len(sources)}", file=sys.stderr)
out_set = [p for p in sources if p not in set(kept)]
lines = []
for p in out_set:
    root = next(r for r in ROOTS if p.startswith(r + "/"))
    lines.append(f"            <exclude>{p[len(root) + 1:]}</exclude>")
pom = open("pom.xml").read()
begin, end = "<!-- KEEPOUT-BEGIN -->", "            <!-- KEEPOUT-END -->"
head, rest = pom.split(begin)
_, tail = rest.split(end)
open("pom.xml", "w").write(head + begin + "\n" + "\n".join(lines) + ("\n" if lines else "") + end + tail)
print(f"{len(kept)} of {len(sources)} sources compile; {len(out_set)} kept out")
