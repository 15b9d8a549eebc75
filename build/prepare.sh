#!/usr/bin/env bash
# Run by Maven (generate-sources). Three steps:
#  1. gathers the compiled sources into target/build-src: the first-commit files and folders that
#     build/compiled.txt names, every file added since the first commit (any src/main/java file that
#     build/first-commit-files.txt does not list), and the stand-ins in stubs/java;
#  2. unpacks the AARs that Maven copied to target/aar: classes.jar and libs/*.jar into target/classes;
#  3. makes R with aapt for the app and for each library package, the packaged resources
#     (target/resources.ap_) and Robolectric's test_config.properties.
# COMPILE_LIST=<file> reads that list in place of build/compiled.txt.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base"
t=target
src=src/main/java

# 1. sources
rm -rf $t/build-src && mkdir -p $t/build-src $t/classes
{
  { grep -vE '^\s*(#|$)' "${COMPILE_LIST:-build/compiled.txt}" || true; } | while read -r p; do
    p=${p%/}
    if [ -d "$src/$p" ]; then (cd $src && find "$p" -type f \( -name '*.kt' -o -name '*.java' \)); else echo "$p"; fi
  done
  (cd $src && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) | comm -23 - <(sort build/first-commit-files.txt)
} | sort -u > $t/build-src.list
(cd $src && xargs -r -a "$base/$t/build-src.list" cp --parents -t "$base/$t/build-src")
if [ -d stubs/java ]; then cp -r stubs/java/. $t/build-src/; fi
first=$(grep -cxFf <(sort build/first-commit-files.txt) $t/build-src.list || true)
echo "compiled: $first of $(wc -l < build/first-commit-files.txt) first-commit files, $(( $(wc -l < $t/build-src.list) - first )) added files"

# 2. AARs
stamp=$t/aar-unpacked/.stamp
if [ ! -f $stamp ] || [ -n "$(find $t/aar -newer $stamp -name '*.aar' 2>/dev/null)" ]; then
  rm -rf $t/aar-unpacked && mkdir -p $t/aar-unpacked
  for aar in $t/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/aar-classes -x 'META-INF/*' >/dev/null 2>&1
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/aar-classes -x 'META-INF/*' >/dev/null 2>&1; done
    if [ -d "$d/res" ]; then
      # aapt (Debian's, API 29) cannot read some of today's resource forms: drop or rewrite them.
      rm -rf "$d"/res/*-v3[1-9] "$d"/res/*-v3[1-9]-* "$d"/res/*-v[4-9][0-9]*
      # macros: each @macro/name takes the macro's value
      macros=$(cat "$d"/res/values/*.xml 2>/dev/null | perl -0ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' || true)
      export MACROS="$macros"
      find "$d/res" -name '*.xml' -exec perl -0pi -e 'BEGIN{%m=map{split /\t/}split /\n/,$ENV{MACROS}}
        s/\@macro\/([\w.]+)/$m{$1}/g;
        s/<macro\b[^>]*\/>//g; s/<macro\b.*?<\/macro>//gs;
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<dimen name="[^"]*">)-?[0-9.]+%(<\/dimen>)/${1}0dp$2/g;
        s{<attr\b([^>]*)>}{my $a=$1; $a=~s/\s+format="[^"]*"// if $a=~/name="android:/; "<attr$a>"}ge;
        s/(<attr name="android:[^"]*")>\s*(<(?:enum|flag)\b.*?)<\/attr>/$1\/>/gs;
        s/<item name="android:lStar">[^<]*<\/item>//g; s/\s+android:lStar="[^"]*"//g;
        s/<attr name="android:lStar"\s*\/>//g; s/"\@id\//"\@+id\//g;
      ' {} +
    fi
  done
  touch $stamp
fi
# The libraries' classes are not copied into target/classes here: that is Kotlin's output directory,
# and Kotlin does not see the nested classes of library classes found there (AppCompatActivity's
# supertypes go "unresolved"). Kotlin gets target/aar-classes on its class path (pom.xml); the copy
# into target/classes, for javac and the tests, runs after Kotlin (build/copy-aar-classes.sh).

# 3. R, packaged resources and Robolectric's config
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/generated-sources/r src/main/res $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
for d in $t/aar-unpacked/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf $t/generated-sources/r/*
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I $fw \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_ 2>&1 | grep -v 'warning' || true
[ -f $t/resources.ap_ ] || { echo "aapt failed"; exit 1; }
# android:lStar (API 31) is dropped above for aapt; androidx.core reads its index in ColorStateListItem,
# so each R puts the attribute back in its sorted place (Robolectric's framework has it).
find $t/generated-sources/r -name R.java -exec perl -0pi -e '
  if (/int\[\] ColorStateListItem = \{\s*([^}]*?)\s*\}/ && !/ColorStateListItem_android_lStar/) {
    my @ids = split /,\s*/, $1; my $l = 0x01010647;
    my $at = grep { hex($_) < $l } @ids; splice @ids, $at, 0, "0x01010647";
    my $list = join ", ", @ids;
    s/(int\[\] ColorStateListItem = \{)\s*[^}]*?\s*\}/$1\n            $list\n        }/;
    s/(int ColorStateListItem_\w+\s*=\s*)(\d+);/$1 . ($2 >= $at ? $2 + 1 : $2) . ";"/ge;
    s/(public static final int ColorStateListItem_)/$1android_lStar=$at;\n        $1/;
  }' {} +
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.talrerel.quadenix.android.acova
EOF
