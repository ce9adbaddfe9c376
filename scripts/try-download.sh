#!/usr/bin/env bash
# The README's download try: builds, then inside a private network namespace (no traffic leaves it)
# runs example/.../TryDownload (the stub server and its seeder on 10.77.0.1:3000, the app adding and
# downloading a book) offline. libtorrent4j's native library is x86-64 Linux only: on another machine
# the test JVM is an x86-64 JVM under qemu-user, both fetched here into target/try-download.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target/try-download
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mvn -B -q test-compile
# what the offline run needs: surefire's JUnit 4 provider, and libtorrent4j-linux's native library
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
mvn -B -q dependency:copy -Dartifact=org.libtorrent4j:libtorrent4j-linux:2.0.6-26 -DoutputDirectory=$T
unzip -q -o -j $T/libtorrent4j-linux-2.0.6-26.jar lib/x86_64/libtorrent4j.so -d $T
jvm=()
if [ "$(uname -m)" != x86_64 ]; then
  if ! dpkg -s libstdc++6:amd64 >/dev/null 2>&1; then
    dpkg --add-architecture amd64
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq libc6:amd64 zlib1g:amd64 libstdc++6:amd64 libgcc-s1:amd64
  fi
  if [ ! -x $T/qemu/usr/bin/qemu-x86_64 ]; then
    # bookworm-backports' qemu-user (10.0, static) rather than Debian 12's 7.2.
    # Fetched with a sources list of its own into target/try-download: the machine's apt stays as it is.
    mkdir -p $T/apt/lists/partial $T/apt/cache
    echo "deb $(apt-get indextargets --no-release-info --format '$(REPO_URI)' 'Release: bookworm' | head -1) bookworm-backports main" \
      > $T/apt/sources.list
    apt=(-o Dir::Etc::SourceList=$(realpath $T/apt/sources.list) -o Dir::Etc::SourceParts=-
         -o Dir::State::Lists=$(realpath $T/apt/lists) -o Dir::Cache=$(realpath $T/apt/cache))
    apt-get "${apt[@]}" update -qq
    (cd $T && apt-get "${apt[@]}" download -qq qemu-user/bookworm-backports >/dev/null 2>&1)
    dpkg-deb -x $T/qemu-user_*.deb $T/qemu
  fi
  if [ ! -d $T/jdk-amd64 ]; then
    (cd $T && apt-get download -qq openjdk-17-jre-headless:amd64 >/dev/null 2>&1)
    dpkg-deb -x $T/openjdk-17-jre-headless_*_amd64.deb $T/jdk-amd64
  fi
  # surefire's jvm: a bin/java beside the JDK's release file
  home=$(realpath $T/jdk-amd64/usr/lib/jvm/java-17-openjdk-amd64)
  mkdir -p $T/jvm/bin
  ln -sf "$home/release" $T/jvm/release
  # qemu-user now and then loses the SIGSEGV of a HotSpot safepoint poll, and the JVM dies ("uncaught
  # target signal 11"): flags that make safepoints rare (serial GC with a large young generation, no
  # periodic safepoints, one CPU) and leave null checks to explicit code
  flags="-XX:TieredStopAtLevel=1 -XX:+UseSerialGC -Xms2g -Xmn1g -XX:ActiveProcessorCount=1
    -XX:+UnlockDiagnosticVMOptions -XX:GuaranteedSafepointInterval=0 -XX:-ImplicitNullChecks"
  printf '#!/bin/sh\nexec %s %s/bin/java %s "$@"\n' "$(realpath $T/qemu/usr/bin/qemu-x86_64)" "$home" "$(echo $flags)" > $T/jvm/bin/java
  chmod +x $T/jvm/bin/java
  jvm=(-Djvm=$(realpath $T/jvm/bin/java))
fi
unshare -n bash -c "ip link set lo up && ip addr add 10.77.0.1/32 dev lo &&
  mvn -o -B -q test -Dtest=TryDownload ${jvm[*]} -Dlibtorrent4j.jni.path=$(realpath $T/libtorrent4j.so)"
