#!/usr/bin/env bash
# Android resource step for a Maven build without Gradle/AGP (run by exec-maven-plugin at generate-sources).
#  1. unpack every AAR that Maven resolved (lists written by dependency:build-classpath)
#     - classes.jar (+ libs/*.jar) -> $CLASSES (= target/classes, so javac, kotlinc and surefire all see them;
#       test-scope AARs too: in target/test-classes surefire would scan them for tests)
#     - res/, assets/, AndroidManifest.xml, R.txt -> $OUT/aars/NNN-name/
#  2. make AAR resources digestible for aapt v1 (they were written for aapt2)
#  3. aapt package: app res first, then AAR res in Maven's dependency order (first -S wins)
#     -> $GEN/**/R.java for the app package, $EXTRA_PACKAGES and every AAR package with resources
#        (AAR_R=extra-packages, default: aapt --extra-packages, one full R copy per package;
#         AAR_R=stubs: AAR packages get a tiny R whose nested classes extend the app's R classes)
#     -> $OUT/resources.ap_ (binary resources + compiled manifest) for Robolectric
set -euo pipefail
: "${OUT:?}" "${MANIFEST:?}" "${RES:?}" "${GEN:?}" "${CLASSES:?}"
ASSETS=${ASSETS:-}
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
AAR_R=${AAR_R:-extra-packages}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT/aars" "$OUT/assets" "$GEN"
mkdir -p "$OUT/aars" "$OUT/assets" "$GEN" "$CLASSES"

# ---- 1. unpack -------------------------------------------------------------------------
# aars.txt: ':'-separated AAR paths in Maven's dependency order (dependency:build-classpath)
mapfile -t all_aars < <(tr ':' '\n' < "$OUT/aars.txt" | sed '/^$/d')
i=0
for aar in "${all_aars[@]}"; do
  i=$((i + 1))
  name=$(basename "$aar" .aar)
  d=$(printf '%s/aars/%03d-%s' "$OUT" "$i" "$name")
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # the META-INF/*.kotlin_module files are named after the Gradle module ("library_release" is common):
    # keep each AAR's own copy under a unique name so Kotlin still finds its top-level functions
    unzip -q -o "$jar" -d "$CLASSES" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF' 2>/dev/null || true
    mkdir -p "$CLASSES/META-INF"
    for km in $(unzip -Z1 "$jar" 2>/dev/null | grep '^META-INF/.*\.kotlin_module$' || true); do
      unzip -p "$jar" "$km" > "$CLASSES/META-INF/aar-$name-$(basename "$km")"
    done
  done
done

# ---- 2. aapt2-only syntax -> aapt v1 syntax -------------------------------------------------
shopt -s nullglob
values=("$OUT"/aars/*/res/values*/*.xml)
if [ ${#values[@]} -gt 0 ]; then
  # <id name="x"/>  ->  <item type="id" name="x"/>
  # <attr format="float" name="android:alpha"/> inside declare-styleable -> no format (framework attr)
  # <dimen name="x">30%</dimen> -> fraction item
  sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    "${values[@]}"
fi
# aapt v1 only resolves @id/x if x was declared before: let every reference in layouts etc. declare it
find "$OUT"/aars/*/res -path '*/values*' -prune -o -name '*.xml' -print 2>/dev/null \
  | xargs -r grep -l '"@id/' | xargs -r sed -i 's#"@id/#"@+id/#g'

# ---- 3. aapt ---------------------------------------------------------------------------------
res_args=(-S "$RES")
pkgs=()
for d in "$OUT"/aars/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # an AAR whose R.txt is not empty has code that reads its own R class
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$OUT/assets/"
done
[ -n "$ASSETS" ] && [ -d "$ASSETS" ] && cp -r "$ASSETS/." "$OUT/assets/"   # app assets win
if [ "$AAR_R" = stubs ]; then aar_pkgs=(); else aar_pkgs=("${pkgs[@]}"); fi
extra=$( (tr ':' '\n' <<< "$EXTRA_PACKAGES"; printf '%s\n' "${aar_pkgs[@]}") | sed '/^$/d' | sort -u | paste -sd: -)
extra_args=()
[ -n "$extra" ] && extra_args=(--extra-packages "$extra")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" -A "$OUT/assets" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" "${extra_args[@]}" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"

if [ "$AAR_R" = stubs ]; then
  # JVM field resolution walks up to the superclass, so getstatic androidx/appcompat/R$attr.x finds the app's field
  app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
  app_r="$GEN/${app_pkg//.//}/R.java"
  sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$app_r"
  types=$(sed -n 's/^    public static class \([a-z]*\) {.*/\1/p' "$app_r")
  for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    case ":$EXTRA_PACKAGES:$app_pkg:" in *":$p:"*) continue ;; esac
    f="$GEN/${p//.//}/R.java"
    mkdir -p "$(dirname "$f")"
    { echo "package $p;"; echo "public final class R {"; echo "  private R() {}"
      for t in $types; do echo "  public static final class $t extends $app_pkg.R.$t {}"; done
      echo "}"; } > "$f"
  done
fi
echo "android-resources: ${#all_aars[@]} AARs, $(find "$GEN" -name R.java | wc -l) R.java, $OUT/resources.ap_"
