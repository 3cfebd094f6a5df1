#!/usr/bin/env python3
"""Finds which first-commit files compile now, and rewrites build/excluded.txt to name the rest.

usage: build/buildset.py <classpath file>   (run from the project root after `mvn -q -pl build/prepare
generate-resources` has made target/r.jar; the class path is Maven's, see README "Build set").
Kotlin files that kotlinc rejects and Java files that javac rejects are taken out, with the Java files that
name a class of a file taken out, until both compile. Files already off the list stay off it: the list only
shrinks, so a file that was in the build and now fails is reported, not listed again.
"""
import os, re, shutil, subprocess, sys, tempfile

cp = open(sys.argv[1]).read().strip()
KC = os.environ.get("KOTLINC_CP", "/tmp/kc/cp.txt")
PIECE = re.compile(r"\.\d+\.java$")
listed = {l.strip() for l in open("build/excluded.txt") if l.strip() and not l.startswith("#")}
files = []
for root in ("src/main/java", "stubs/java"):
    for d, _, fs in os.walk(root):
        files += [os.path.join(d, f) for f in fs if f.endswith((".java", ".kt"))]
files.sort()
pieces = [f for f in files if PIECE.search(f)]
cand = {f for f in files if f not in pieces}
tmp = tempfile.mkdtemp()
ERR = re.compile(r"^(?:e: file://)?(\S+?\.(?:java|kt)):(\d+)[:\d ]*(?:: error:|\s|:)")


def pkg_and_imports(f):
    s = open(f, encoding="utf-8", errors="replace").read()
    m = re.search(r"^\s*package\s+([\w.]+)", s, re.M)
    code = re.sub(r'/\*.*?\*/|//[^\n]*|"(?:\\.|[^"\\\n])*"', " ", s, flags=re.S)
    return (m.group(1) if m else ""), set(re.findall(r"^\s*import\s+(?:static\s+)?([\w.*]+)", s, re.M)), code


info = {f: pkg_and_imports(f) for f in cand}


def dependents(removed, keep):
    """Java files in keep that name a top-level class of a removed file."""
    names = {}
    for f in removed:
        p, _, _ = info[f]
        names[os.path.basename(f).rsplit(".", 1)[0]] = names.get(os.path.basename(f).rsplit(".", 1)[0], set()) | {p}
    out = set()
    for f in keep:
        p, imps, s = info[f]
        for n, pkgs in names.items():
            if not re.search(r"\b%s\b" % re.escape(n), s):
                continue
            if p in pkgs or any(i == q + "." + n or i == q + ".*" for q in pkgs for i in imps):
                out.add(f)
                break
    return out


def run(cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    return r.returncode, r.stdout + r.stderr


def bad_files(out, pool):
    bad = set()
    for line in out.splitlines():
        m = ERR.match(line)
        if m and m.group(1) in pool:
            bad.add(m.group(1))
        elif m and os.path.relpath(m.group(1)) in pool:
            bad.add(os.path.relpath(m.group(1)))
    return bad


while True:
    # Kotlin (reads the Java files of the set)
    while True:
        kts = sorted(f for f in cand if f.endswith(".kt"))
        shutil.rmtree(tmp + "/kt", ignore_errors=True)
        if not kts:
            break
        javas = sorted(f for f in cand if f.endswith(".java"))
        kc = open(KC).read().strip()
        rc, out = run(["java", "-Xmx8g", "-cp", kc, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
                       "-no-stdlib", "-no-reflect", "-jvm-target", "17", "-nowarn",
                       "-Xplugin=" + [p for p in kc.split(":") if "compose-compiler" in p][0],
                       "-classpath", cp, "-d", tmp + "/kt"] + kts + javas)
        if rc == 0:
            break
        bad = bad_files(out, set(kts))
        if not bad:
            sys.exit("kotlinc failed without file errors:\n" + out[-3000:])
        print("kotlin: out", len(bad), file=sys.stderr)
        cand -= bad
    # Java (with the Kotlin classes)
    java_out = False
    while True:
        javas = sorted(f for f in cand if f.endswith(".java"))
        rc, out = run(["javac", "-J-Xmx8g", "-nowarn", "-encoding", "UTF-8", "--release", "17", "-proc:none",
                       "-XDshould-stop.ifError=FLOW", "-Xmaxerrs", "100000", "-d", tmp + "/java",
                       "-cp", cp + ":" + tmp + "/kt"] + javas)
        if rc == 0:
            break
        bad = bad_files(out, set(javas))
        if not bad:
            sys.exit("javac failed without file errors:\n" + out[-3000:])
        bad |= dependents(bad, cand - bad)
        print("java: out", len(bad), file=sys.stderr)
        cand -= bad
        java_out = True
    if not java_out or not any(f.endswith(".kt") for f in cand):
        break

repo = os.environ.get("BUILDSET_REPO", ".")
first = subprocess.run(["git", "-C", repo, "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1]
first_files = set(subprocess.run(["git", "-C", repo, "ls-tree", "-r", "--name-only", first], capture_output=True,
                                 text=True).stdout.split())
out_list = sorted(f for f in files if f in first_files and f not in cand)
regressed = [f for f in out_list if f not in listed and listed]
with open("build/excluded.txt", "w") as w:
    w.write("# First-commit files still out of the build (build/generate.sh leaves them out of target/build-src).\n"
            "# The list only shrinks: a part comes in by taking its files off once they compile.\n")
    w.write("".join(f + "\n" for f in out_list))
with open("target/buildset.txt", "w") as w:
    w.write("".join(f + "\n" for f in sorted(cand)))
print("in build: %d src, %d stubs; listed: %d" % (
    sum(1 for f in cand if f.startswith("src/")), sum(1 for f in cand if f.startswith("stubs/")), len(out_list)))
for f in sorted(f for f in files if f not in first_files and f not in cand and f not in pieces):
    print("new file does not compile:", f)
for f in regressed:
    print("was in the build, fails now:", f)
