#!/usr/bin/env python3
"""Writes the small IP data file IpDataSeeker reads (classpath /data/ipsite.dat) in the CZ88 layout:

  header   4-byte offset of the first index record, 4-byte offset of the last (little-endian)
  records  per range: 4-byte end IP, then country and area as GBK strings ending in 0 (mode 0),
           or the byte 1 and a 3-byte offset of a shared "country 0 area 0" block (mode 1)
  index    per range, sorted: 4-byte start IP, 3-byte record offset (7 bytes each)

The ranges cover the whole IPv4 space; addresses outside the named ranges point at the shared
" CZ88.NET" block, which IpDataSeeker.getAddress reports as empty (unknown).
usage: make_ipsite.py [output]   (default src/main/resources/data/ipsite.dat, run from the root)
"""
import ipaddress
import struct
import sys

UNKNOWN = (" CZ88.NET", " CZ88.NET")
NAMED = [  # start, end, country, area
    ("10.0.0.0", "10.255.255.255", "局域网", "内部网络"),
    ("127.0.0.0", "127.255.255.255", "本机地址", "回环网络"),
    ("172.16.0.0", "172.31.255.255", "局域网", "内部网络"),
    ("192.168.0.0", "192.168.255.255", "局域网", "内部网络"),
    ("192.0.2.0", "192.0.2.255", "测试网络一", "文档示例地址"),
    ("198.51.100.0", "198.51.100.255", "测试网络二", "文档示例地址"),
    ("203.0.113.0", "203.0.113.255", "测试网络三", "文档示例地址"),
]


def ip(s):
    return int(ipaddress.IPv4Address(s))


def ranges():
    out, nxt = [], 0
    for b, e, country, area in sorted(NAMED, key=lambda r: ip(r[0])):
        if ip(b) > nxt:
            out.append((nxt, ip(b) - 1, None))
        out.append((ip(b), ip(e), (country, area)))
        nxt = ip(e) + 1
    if nxt <= 0xFFFFFFFF:
        out.append((nxt, 0xFFFFFFFF, None))
    return out


def gbk(s):
    return s.encode("gbk") + b"\0"


def build():
    data = bytearray(8)
    shared = len(data)
    data += gbk(UNKNOWN[0]) + gbk(UNKNOWN[1])
    index = []
    for begin, end, loc in ranges():
        index.append((begin, len(data)))
        data += struct.pack("<I", end)
        if loc is None:
            data += b"\x01" + struct.pack("<I", shared)[:3]
        else:
            data += gbk(loc[0]) + gbk(loc[1])
    first = len(data)
    for begin, offset in index:
        data += struct.pack("<I", begin) + struct.pack("<I", offset)[:3]
    struct.pack_into("<II", data, 0, first, len(data) - 7)
    return bytes(data)


if __name__ == "__main__":
    path = sys.argv[1] if len(sys.argv) > 1 else "src/main/resources/data/ipsite.dat"
    with open(path, "wb") as f:
        f.write(build())
