#!/usr/bin/env python3
"""Build step for Maven: unpacks the AARs, links the app's and the libraries' resources with aapt.

Usage: android_res.py TARGET_DIR FRAMEWORK_RES_APK
Reads TARGET_DIR/aars.txt (written by maven-dependency-plugin), then
- copies each AAR's classes.jar and libs/*.jar into TARGET_DIR/classes, so that they are on the
  compile and test class path (kotlinc writes to TARGET_DIR/kotlin-classes: with its output
  folder on its class path it resolves no nested class from there);
- copies each AAR's res/ into TARGET_DIR/aars/NAME/res with the edits that Debian's aapt (v1,
  framework-res of API 29) needs to read it;
- runs aapt: R classes for the app and every library package into TARGET_DIR/generated-sources/r
  (the app's own R.java is committed and left out), and the resource APK for Robolectric;
- writes com/android/tools/test_config.properties, which tells Robolectric where those are.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET, FRAMEWORK = sys.argv[1], sys.argv[2]
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, "src", "main")
APP_PACKAGE = "com.norvabex"
TOO_NEW = re.compile(r"-v(\d+)$")


def extract_classes(jar, dest):
    with zipfile.ZipFile(jar) as zf:
        for name in zf.namelist():
            if name.endswith((".class", ".kotlin_module")) and not name.startswith("META-INF/versions"):
                zf.extract(name, dest)


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    return text


def fix_res(src, dest, macros):
    os.makedirs(dest, exist_ok=True)
    for folder in sorted(os.listdir(src)):
        version = TOO_NEW.search(folder)
        if version and int(version.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dest, folder, name)
            if not name.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            with open(path, encoding="utf-8") as handle:
                text = handle.read()
            for macro, value in macros.items():
                text = text.replace("@macro/" + macro + '"', value + '"')
                text = text.replace(">@macro/" + macro + "<", ">" + value + "<")
            if folder.startswith("values"):
                text = fix_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(out, "w", encoding="utf-8") as handle:
                handle.write(text)


def main():
    with open(os.path.join(TARGET, "aars.txt")) as handle:
        aars = [p for p in handle.read().strip().split(os.pathsep) if p.endswith(".aar")]
    unpacked = os.path.join(TARGET, "aars")
    shutil.rmtree(unpacked, ignore_errors=True)
    packages, res_dirs, macros = [], [], {}
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        raw = os.path.join(unpacked, name, "raw")
        with zipfile.ZipFile(aar) as zf:
            zf.extractall(raw)
        classes = os.path.join(TARGET, "classes")
        jars = [os.path.join(raw, "classes.jar")]
        if os.path.isdir(os.path.join(raw, "libs")):
            jars += [os.path.join(raw, "libs", j) for j in os.listdir(os.path.join(raw, "libs"))]
        for jar in jars:
            if os.path.isfile(jar):
                extract_classes(jar, classes)
        with open(os.path.join(raw, "AndroidManifest.xml"), encoding="utf-8") as handle:
            package = re.search(r'package="([^"]+)"', handle.read()).group(1)
        if os.path.isdir(os.path.join(raw, "res")):
            for folder in os.listdir(os.path.join(raw, "res")):
                if folder.startswith("values"):
                    for file in os.listdir(os.path.join(raw, "res", folder)):
                        with open(os.path.join(raw, "res", folder, file), encoding="utf-8") as h:
                            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', h.read()))
            res_dirs.append((os.path.join(raw, "res"), os.path.join(unpacked, name, "res")))
            if package not in packages:
                packages.append(package)
    for src, dest in res_dirs:
        fix_res(src, dest, macros)

    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(MAIN, "AndroidManifest.xml"), "-I", FRAMEWORK,
               "-A", os.path.join(MAIN, "assets"), "-J", gen, "-F", apk,
               "--extra-packages", ":".join(packages), "-S", os.path.join(MAIN, "res")]
    for _, dest in res_dirs:
        command += ["-S", dest]
    subprocess.run(command, check=True)
    os.remove(os.path.join(gen, *APP_PACKAGE.split("."), "R.java"))
    # android:lStar (API 31) is not in framework-res 29: androidx.core reads its index, so it
    # reads app:lStar in its place.
    for folder, _, files in os.walk(gen):
        for name in files:
            path = os.path.join(folder, name)
            with open(path, encoding="utf-8") as handle:
                text = handle.read()
            text = re.sub(r"( *)public static final int ColorStateListItem_lStar = \d+;",
                          r"\g<0>\n\1public static final int ColorStateListItem_android_lStar"
                          r" = ColorStateListItem_lStar;", text)
            with open(path, "w", encoding="utf-8") as handle:
                handle.write(text)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as handle:
        handle.write("android_resource_apk=%s\n" % apk)
        handle.write("android_merged_manifest=%s\n" % os.path.join(MAIN, "AndroidManifest.xml"))
        handle.write("android_merged_assets=%s\n" % os.path.join(MAIN, "assets"))
        handle.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
