# Walks a design tree with AE requests, as the design tool does: GETTARGETINFO of the adapter,
# GETTARGET (a session on the stored service `config`), GETCOMPONENT on each of `components`,
# GETSCHEMA on each of `schemas`, then RELEASETARGET. The adapter's explore script sets the names.
import os, re, tempfile

def ae(request):
    fd, name = tempfile.mkstemp('.xml')
    os.write(fd, request.encode('utf-8'))
    os.close(fd)
    reply = '\n'.join(__iwaf__.processAE(name, None))
    os.remove(name)
    print reply
    return reply

info = ae('<GETTARGETINFO><target>%s</target></GETTARGETINFO>' % adapter)
target = re.search(r'<tid>([^<]*)</tid>(?:(?!<tid>).)*?<name>%s</name>.*?(<descriptor>.*?</descriptor>)' % config, info, re.S)
session = ae('<GETTARGET><tid>%s</tid>%s<duration>0</duration></GETTARGET>' % target.groups())
sid = re.search(r'<sid>(.*?)</sid>', session).group(1)
for location in components:
    ae('<GETCOMPONENT><sid>%s</sid><component location="%s"/></GETCOMPONENT>' % (sid, location))
for location in schemas:
    ae('<GETSCHEMA><sid>%s</sid><component location="%s"/></GETSCHEMA>' % (sid, location))
ae('<RELEASETARGET><sid>%s</sid></RELEASETARGET>' % sid)
