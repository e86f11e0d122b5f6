#!/usr/bin/env python3
"""Checks the translated string resources against the default (simplified Chinese) ones.

For each of values-en/strings.xml and values-zh-rTW/strings.xml: every translatable <string> and
<string-array> of the default files has a counterpart of the same name, there is none the default
lacks, arrays have as many items, the format arguments (%s, %d, %1$s ...) match, and English
apostrophes are escaped. Run from the project root: python3 build/check_translations.py
"""
import re
import sys
import xml.etree.ElementTree as ET

RES = 'src/main/res'
DEFAULTS = ['strings.xml', 'strings_b.xml', 'values_h7.xml', 'values_h8.xml', 'arrays.xml']
TRANSLATIONS = ['values-en/strings.xml', 'values-zh-rTW/strings.xml']
FORMAT = re.compile(r'%(\d+\$)?[-#+ 0,(]*\d*(?:\.\d+)?[a-zA-Z%]')


def load(path):
    strings, arrays = {}, {}
    for el in ET.parse(path).getroot():
        if el.get('translatable') == 'false':
            continue
        if el.tag == 'string':
            strings[el.get('name')] = (''.join(el.itertext()), el.get('formatted'))
        elif el.tag == 'string-array':
            arrays[el.get('name')] = [''.join(i.itertext()) for i in el.findall('item')]
    return strings, arrays


def args(text, formatted):
    if formatted == 'false':
        return []
    found = [m.group(0) for m in FORMAT.finditer(text) if m.group(0) != '%%']
    # Positional arguments may change order in a translation; plain ones may not.
    if found and all('$' in a for a in found):
        return sorted(set(found))
    return found


def unescaped_apostrophe(raw):
    # A ' outside double quotes that has no backslash before it breaks aapt.
    inside = False
    prev = ''
    for ch in raw:
        if ch == '"' and prev != '\\':
            inside = not inside
        elif ch == "'" and prev != '\\' and not inside:
            return True
        prev = '' if prev == '\\' and ch == '\\' else ch
    return False


def main():
    strings, arrays = {}, {}
    for f in DEFAULTS:
        s, a = load('%s/values/%s' % (RES, f))
        strings.update(s)
        arrays.update(a)
    problems = 0
    for t in TRANSLATIONS:
        path = '%s/%s' % (RES, t)
        ts, ta = load(path)
        raw = dict(re.findall(r'<string name="([^"]+)"[^>]*>(.*?)</string>', open(path, encoding='utf-8').read(), re.S))
        for name in sorted(set(strings) - set(ts)):
            print('%s: missing string %s' % (t, name)); problems += 1
        for name in sorted(set(ts) - set(strings)):
            print('%s: string %s is not in the default files' % (t, name)); problems += 1
        for name in sorted(set(arrays) - set(ta)):
            print('%s: missing array %s' % (t, name)); problems += 1
        for name in sorted(set(ta) - set(arrays)):
            print('%s: array %s is not in the default files' % (t, name)); problems += 1
        for name in sorted(set(strings) & set(ts)):
            d, tr = args(*strings[name]), args(*ts[name])
            if d != tr:
                print('%s: %s has format arguments %s, the default %s' % (t, name, tr, d)); problems += 1
            if strings[name][1] != ts[name][1]:
                print('%s: %s formatted="%s", the default "%s"' % (t, name, ts[name][1], strings[name][1])); problems += 1
            if name in raw and unescaped_apostrophe(raw[name]):
                print("%s: %s has an unescaped '" % (t, name)); problems += 1
        for name in sorted(set(arrays) & set(ta)):
            if len(arrays[name]) != len(ta[name]):
                print('%s: array %s has %d items, the default %d' % (t, name, len(ta[name]), len(arrays[name]))); problems += 1
        print('%s: %d strings, %d arrays checked' % (t, len(set(strings) & set(ts)), len(set(arrays) & set(ta))))
    print('%d problem(s)' % problems)
    return 1 if problems else 0


if __name__ == '__main__':
    sys.exit(main())
