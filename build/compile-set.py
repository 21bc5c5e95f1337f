#!/usr/bin/env python3
"""Keeps the pom's excludes list: compiles src/main/java + stubs + R without a source path, leaves out each
src/main/java file that has an error, and repeats until the rest compiles, so the set is closed under references.
usage: build/compile-set.py CLASSPATH   (after `mvn generate-sources`; prints the files left out)"""
import os, re, subprocess, sys, tempfile
roots = ['src/main/java', 'stubs', 'target/generated-sources/r']
files = [os.path.join(d, f) for r in roots if os.path.isdir(r) for d, _, fs in os.walk(r) for f in fs
         if f.endswith('.java') and not d.startswith('stubs/server')]
out, empty = tempfile.mkdtemp(), tempfile.mkdtemp()
excluded = set()
while True:
    todo = [f for f in files if f not in excluded]
    p = subprocess.run(['javac', '-nowarn', '-proc:none', '--release', '8', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                        '-XDshould-stop.ifError=FLOW', '-d', out, '-cp', sys.argv[1], '-sourcepath', empty] + todo,
                       capture_output=True, text=True)
    bad = {os.path.relpath(m) for m in re.findall(r'^(\S+\.java):\d+: error:', p.stdout + p.stderr, re.M)}
    if not bad:
        break
    fixed = [b for b in bad if not b.startswith('src/main/java/')]
    if fixed:
        sys.exit('errors outside src/main/java:\n' + '\n'.join(sorted(fixed)) + '\n' + (p.stdout + p.stderr)[-6000:])
    excluded |= bad
    print(f'{len(excluded)} left out', file=sys.stderr)
lines = ''.join(f'            <exclude>{os.path.relpath(f, "src/main/java")}</exclude>\n' for f in sorted(excluded))
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('\n'.join(sorted(excluded)))
