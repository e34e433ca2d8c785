#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, joins their classes into
# target/android-libs.jar (androidx.test's monitor into target/test-libs.jar), and runs Debian's aapt over
# the app's resources and the libraries' ones: R.java sources in target/r, the resources apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
main=../src/main
rm -rf target/aars target/classes target/test-classes target/r ../app/target/src  # app/ copies its sources anew
mkdir -p target/aars target/classes target/test-classes target/r
res=(); pkgs=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=target/aars/$name
  unzip -qo "$aar" -d "$dir"
  classes=target/classes; [ "$name" = monitor ] && classes=target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  # Debian's aapt does not read the <id name=".."/> tag: write it as an item.
  find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
jar cf target/android-libs.jar -C target/classes .
jar cf target/test-libs.jar -C target/test-classes .
aapt package -f -m --auto-add-overlay --no-version-vectors -M $main/AndroidManifest.xml -S $main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/r -F target/resources.apk
