#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here.
#   android.sh setup (anywhere): install Debian's aapt and framework resources, and Maven, where missing
#   android.sh libs  (in libs/): put each library's classes on this module's output, keep a clean copy of each AAR's res/
#   android.sh res   (in app/):  link the app's and the libraries' resources with Debian's aapt into R classes,
#                                a resources apk and Robolectric's test config
set -euo pipefail
here=$(pwd)
case "$1" in
setup)
    if ! command -v aapt > /dev/null || ! command -v mvn > /dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
        apt-get update -q && apt-get install -y -q aapt android-framework-res maven
    fi
    ;;
libs)
    rm -rf target/aar && mkdir -p target/aar target/classes
    for jar in target/aars/*.jar; do unzip -qo "$jar" -d target/classes; done
    for aar in target/aars/*.aar; do
        name=$(basename "$aar" .aar)
        dir=target/aar/$name
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
        done
        [ -s "$dir/R.txt" ] && grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 > "$dir/package"
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects some newer resource syntax: rewrite it the old way.
            rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v3[0-9]-* 2>/dev/null || true
            # material's <macro>s are known only in its values: collect them, then write each @macro/ reference out.
            find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0ne \
                'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' > "$dir/macros"
            find "$dir/res" -name '*.xml' -print0 | MACROS="$dir/macros" xargs -0 -r perl -0pi -e '
                BEGIN { local $/ = "\n"; open my $f, "<", $ENV{MACROS}; %m = map { chomp; split /\t/ } <$f> }
                s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
                s/\@macro\/([\w.]+)/$m{$1}/g;
                s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
                s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
                s/<dimen name="([^"]+)">([\d.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
                s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
            '
            find "$dir/res" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
        fi
    done
    ;;
res)
    libs=../libs/target/aar
    gen=target/generated-sources/r
    rm -rf "$gen" && mkdir -p "$gen" target/test-classes/com/android/tools
    args=()
    for dir in "$libs"/*/; do [ -d "$dir/res" ] && args+=(-S "$dir/res"); done
    aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml -S ../src/main/res "${args[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -F target/resources.apk -J "$gen"
    app=com.server.auditor.ssh.client
    rfile=$gen/${app//.//}/R.java
    # Each library reads its resources from an R class of its own package: let those inherit the app's ids.
    sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$rfile"
    kinds=$(grep -o 'public static class [a-z]*' "$rfile" | cut -d' ' -f4)
    for pkg in $(cat "$libs"/*/package | sort -u); do
        [ "$pkg" = "$app" ] && continue
        mkdir -p "$gen/${pkg//.//}"
        { echo "package $pkg;"; echo "public final class R {"
          for k in $kinds; do echo "    public static final class $k extends $app.R.$k {}"; done
          echo "}"; } > "$gen/${pkg//.//}/R.java"
    done
    printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
        "$here/target/resources.apk" "$(cd ../src/main && pwd)/AndroidManifest.xml" "$app" \
        > target/test-classes/com/android/tools/test_config.properties
    ;;
esac
