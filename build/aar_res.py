#!/usr/bin/env python3
"""Copies the res/ of each AAR and rewrites what Debian's aapt (API 29 framework) cannot read.

usage: aar_res.py <in dir with one folder per AAR holding res/> <out dir>
See shared/probe/resources.md: <id> tags, macros, android: attr formats in styleables,
duplicate attrs, fractions in <dimen>, undeclared @id references, android:lStar and
system colours in -v31 and newer folders.
"""
import os, re, sys, shutil
import xml.etree.ElementTree as ET

src_root, out_root = sys.argv[1], sys.argv[2]
shutil.rmtree(out_root, ignore_errors=True)
ANDROID = "http://schemas.android.com/apk/res/android"
ET.register_namespace("android", ANDROID)
ET.register_namespace("app", "http://schemas.android.com/apk/res-auto")
ET.register_namespace("tools", "http://schemas.android.com/tools")
ET.register_namespace("xliff", "urn:oasis:names:tc:xliff:document:1.2")
ET.register_namespace("aapt", "http://schemas.android.com/aapt")
SYS_COLOR = re.compile(r"@android:color/system_\w+")
ID_REF = re.compile(r"@id/([\w.]+)(?![\w.:])")


def api_level(folder):
    m = re.search(r"-v(\d+)", folder)
    return int(m.group(1)) if m else 0


for aar in sorted(os.listdir(src_root)):
    res = os.path.join(src_root, aar, "res")
    if not os.path.isdir(res):
        continue
    out = os.path.join(out_root, aar)
    macros, declared, referenced = {}, set(), set()
    texts = {}
    for folder in sorted(os.listdir(res)):
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            with open(path, "rb") as f:
                data = f.read()
            texts[(folder, name)] = data
            if name.endswith(".xml"):
                t = data.decode("utf-8")
                for m in re.finditer(r'<macro name="([^"]+)"\s*>(.*?)</macro>', t, re.S):
                    macros[m.group(1)] = m.group(2).strip()
                declared.update(re.findall(r'<(?:id|item) [^>]*?name="([^"]+)"[^>]*type="id"', t))
                declared.update(re.findall(r'<item [^>]*?type="id"[^>]*name="([^"]+)"', t))
                declared.update(re.findall(r'<id name="([^"]+)"', t))
                referenced.update(ID_REF.findall(t))
    for (folder, name), data in texts.items():
        os.makedirs(os.path.join(out, folder), exist_ok=True)
        dest = os.path.join(out, folder, name)
        if not name.endswith(".xml"):
            with open(dest, "wb") as f:
                f.write(data)
            continue
        t = data.decode("utf-8")
        for k, v in macros.items():
            t = t.replace("@macro/" + k, v)
        if api_level(folder) >= 31:
            t = re.sub(r'\s*android:lStar="[^"]*"', "", t)
            t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", t)
            t = SYS_COLOR.sub("#FF808080", t)
        if folder.startswith("values"):
            root = ET.fromstring(t.encode("utf-8"))
            for el in list(root):
                if el.tag == "macro":
                    root.remove(el)
                elif el.tag == "id":
                    el.tag = "item"
                    el.set("type", "id")
                elif el.tag == "dimen" and (el.text or "").strip().endswith("%"):
                    el.tag = "item"
                    el.set("type", "dimen")
                    el.set("format", "fraction")
                elif el.tag == "declare-styleable":
                    seen = set()
                    for a in list(el):
                        n = a.get("name", "")
                        if n in seen or n == "android:lStar":
                            el.remove(a)
                            continue
                        seen.add(n)
                        if n.startswith("android:") and "format" in a.attrib:
                            del a.attrib["format"]
                            for c in list(a):
                                a.remove(c)
            t = ET.tostring(root, encoding="unicode")
        with open(dest, "w", encoding="utf-8") as f:
            f.write(t)
    # ids a layout uses before its @+id, and ids used and declared nowhere
    missing = sorted(referenced - declared)
    if missing:
        os.makedirs(os.path.join(out, "values"), exist_ok=True)
        with open(os.path.join(out, "values", "zz_referenced_ids.xml"), "w") as f:
            f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in missing) + "</resources>\n")
