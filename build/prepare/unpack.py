#!/usr/bin/env python3
"""Unpacks each AAR in <dir>/files (named group_artifact.aar) to <dir>/group_artifact:
classes.jar, libs/*.jar, res/ and AndroidManifest.xml."""
import os, sys, zipfile

root = sys.argv[1]
for name in sorted(os.listdir(os.path.join(root, "files"))):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(root, name[:-4])
    with zipfile.ZipFile(os.path.join(root, "files", name)) as z:
        for entry in z.namelist():
            if entry.endswith("/"):
                continue
            if entry in ("classes.jar", "AndroidManifest.xml") or entry.startswith(("libs/", "res/")):
                z.extract(entry, out)
