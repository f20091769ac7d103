#!/bin/sh
# Packs src/main/res with Debian's aapt into $1/resources.ap_, each resource at the id that the committed
# com.calbedor.framework.R gives it: a values file of <public> lines (and of the ids that R names) is made
# from R.java and from what res/ defines, and given to aapt as an overlay.
set -e
out=${1:-target}; gen=$out/res-ids/values; mkdir -p "$gen"
res=src/main/res
# "type name" for each resource that res/ defines (style names keep their dots)
{
  for f in "$res"/*/*; do
    d=$(basename "$(dirname "$f")"); case $d in values*) continue;; esac
    b=$(basename "$f"); echo "${d%%-*} ${b%%.*}"
  done
  cat "$res"/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -o '<[a-z-]* [^>]*name="[^"]*"[^>]*>' | awk '{
    tag = substr($1, 2); match($0, / name="[^"]*"/); name = substr($0, RSTART + 7, RLENGTH - 8)
    if (tag == "item") { if (!match($0, / type="[^"]*"/)) next; tag = substr($0, RSTART + 7, RLENGTH - 8) }
    if (tag == "string-array" || tag == "integer-array") tag = "array"
    if (tag == "declare-styleable" || tag == "public") next
    print tag, name }'
} | sort -u > "$out/res-defined.txt"
awk 'NR == FNR { n = $2; gsub(/\./, "_", n); def[$1 " " n] = $2; next }
  /static final class/ { type = $5; next }
  /static final int [A-Za-z_0-9]* = 0x/ && type != "styleable" {
    name = $5; id = $7; sub(/;/, "", id)
    if (type == "id") { print "  <item type=\"id\" name=\"" name "\"/>"; print "  <public type=\"id\" name=\"" name "\" id=\"" id "\"/>" }
    else if ((type " " name) in def) print "  <public type=\"" type "\" name=\"" def[type " " name] "\" id=\"" id "\"/>"
  }
  BEGIN { print "<resources>" } END { print "</resources>" }' \
  "$out/res-defined.txt" src/main/java/com/calbedor/framework/R.java > "$gen/public.xml"
mkdir -p src/main/assets
aapt package -f -M src/main/AndroidManifest.xml -S "$res" -S "$out/res-ids" --auto-add-overlay -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
