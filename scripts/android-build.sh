#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that Maven resolved on the class
# paths and compiles the app's resources with theirs through Debian's aapt, which makes every R
# class (target/generated-sources/r) and the resource apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
app=":$(cat "$T/aar-app.txt"):"
res=(); pkgs=(); n=0
IFS=: read -ra aars < "$T/aar-test.txt" || true
for aar in "${aars[@]}"; do
    n=$((n + 1)); d="$T/aar/$n-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    # the app's AARs go with its classes, the rest (Robolectric's) with the tests'
    case "$app" in *":$aar:"*) out="$T/classes" ;; *) out="$T/test-classes" ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$out" = "$T/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FW" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
