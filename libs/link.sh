#!/usr/bin/env bash
# Links the app's resources with those of the unpacked AARs through Debian's aapt, and puts every AAR's classes into
# this module's classes. Arguments: the module's target folder, the app's src/main folder.
set -euo pipefail
target=$1; main=$2
aar=$target/aar; gen=$target/generated-sources/r; classes=$target/classes
rm -rf "$gen" "$aar" && mkdir -p "$gen" "$classes"
for file in "$target"/aars/*.aar; do
    name=$(basename "$file" .aar); mkdir -p "$aar/$name"
    unzip -qo "$file" 'classes.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$aar/$name" 2>/dev/null || true
done
res_args=(); packages=()
for dir in "$aar"/*/; do
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    [ -d "$dir/res" ] || continue
    # This aapt wants <item type="id"> for <id>, and knows no android:lStar (API 31; its framework-res is API 29).
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$main/AndroidManifest.xml" -S "$main/res" \
    "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$extra"
