# Unpacks the AARs given into target/classes, and links their and the app's resources with R.
set -e
mkdir -p target/gen target/aar
for aar in "$@"; do
    dir=target/aar/$(basename "$aar")
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes
    [ ! -d "$dir/res" ] || res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m -J target/gen -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -F target/res.apk
javac -d target/classes $(find target/gen -name R.java)
