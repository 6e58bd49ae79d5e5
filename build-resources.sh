#!/bin/bash
# Run by Maven (initialize): unpacks the AARs that Maven copied into $1, puts their classes into
# the class output folder $2, and compiles the app's resources with theirs using Debian's aapt:
# R goes to $3, the resource package to $4.
set -e
aars="$1" classes="$2" rdir="$3" apk="$4"
mkdir -p "$classes" "$rdir"
res_args=()
for aar in "$aars"/*.aar; do
	dir="${aar%.aar}"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		(cd "$dir" && jar xf "$aar")
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			if [ -f "$jar" ]; then (cd "$classes" && jar xf "$jar"); fi
		done
		rm -rf "$classes/META-INF"
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
	fi
done
aapt package -f -m --auto-add-overlay -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	--extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:com.onesignal \
	-I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F "$apk"
