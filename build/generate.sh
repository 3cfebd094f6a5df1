#!/bin/bash
# Run by build/prepare before the app project resolves its class path: unpacks the AARs, rewrites their res
# for Debian's aapt, links the app's res with them (R classes into target/r.jar, resources into
# target/resources.ap_ for Robolectric), and copies the build set (src/main/java and stubs/java less
# build/excluded.txt) to target/build-src, where both compilers read it.
# The app's package (application id) is APP_ID; its R classes stay in the manifest's package (the namespace),
# as a Gradle build with applicationId != namespace does: aapt links a manifest with the app's package
# (target/AndroidManifest.xml; its class names are fully qualified) and writes R with --custom-package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP_ID=com.evrizo.mobile.android.tele2latvia
NAMESPACE=com.evrizo.mobile.android
python3 build/prepare/unpack.py $T/aar
python3 build/aar_res.py $T/aar $T/aar-res
rm -rf $T/r-gen $T/r-classes $T/build-src && mkdir -p $T/r-gen $T/r-classes $T/build-src
sed "s/package=\"$NAMESPACE\"/package=\"$APP_ID\"/" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
# the app's res first, then the libraries from the dependents down to core
ARGS=(-S src/main/res)
PKGS=(com.belrazo.sdk com.belrazo.core com.belrazo.cards com.evrizo.engine.sdk)
while read -r lib; do
  case "$lib" in ''|\#*) continue;; esac
  ARGS+=(-S "$T/aar-res/$lib")
  PKGS+=("$(grep -o 'package="[^"]*"' $T/aar/$lib/AndroidManifest.xml | head -1 | cut -d'"' -f2)")
done < build/res-order.txt
aapt package -f -m --auto-add-overlay --no-version-vectors "${ARGS[@]}" --custom-package $NAMESPACE \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -I $FW -M $T/AndroidManifest.xml \
  -A src/main/assets -J $T/r-gen -F $T/resources.ap_
python3 - <<'PY'
import os, re
# drop the doc comments; ColorStateListItem_android_lStar is an API 31 attribute the API 29 framework lacks
for d, _, files in os.walk("target/r-gen"):
    for f in files:
        p = os.path.join(d, f)
        s = re.sub(r"/\*.*?\*/", "", open(p).read(), flags=re.S)
        s = s.replace("public static final int[] ColorStateListItem = {",
                      "public static final int ColorStateListItem_android_lStar = 0x01010647;\n"
                      "        public static final int[] ColorStateListItem = {")
        open(p, "w").write(s)
PY
javac -nowarn -encoding UTF-8 --release 17 -d $T/r-classes $(find $T/r-gen -name R.java)
jar cf $T/r.jar -C $T/r-classes .
python3 - <<'PY'
import os, shutil
out = "target/build-src"
excluded = {l.strip() for l in open("build/excluded.txt") if l.strip() and not l.startswith("#")}
for root in ("src/main/java", "stubs/java"):
    for d, _, files in os.walk(root):
        for f in files:
            p = os.path.join(d, f)
            if p in excluded or not f.endswith((".java", ".kt")):
                continue
            dest = os.path.join(out, os.path.relpath(p, root))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(p, dest)
PY
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_custom_package=$NAMESPACE
PROPS
