# Walks the OracleApps design tree of the stored service "vis" with AE requests, as the design tool
# does: GETTARGETINFO, GETTARGET (a session on the target), GETCOMPONENT and GETSCHEMA on a few
# nodes, then RELEASETARGET. Run it from the console: PYTHON home/samples/OracleApps/explore
import os, re, tempfile

def ae(request):
    fd, name = tempfile.mkstemp('.xml')
    os.write(fd, request.encode('utf-8'))
    os.close(fd)
    reply = '\n'.join(__iwaf__.processAE(name, None))
    os.remove(name)
    print reply
    return reply

info = ae('<GETTARGETINFO><target>OracleApps</target></GETTARGETINFO>')
target = re.search(r'<tid>(.*?)</tid>.*?<name>vis</name>.*?(<descriptor>.*?</descriptor>)', info, re.S)
session = ae('<GETTARGET><tid>%s</tid>%s<duration>0</duration></GETTARGET>' % target.groups())
sid = re.search(r'<sid>(.*?)</sid>', session).group(1)
for location in ['Services', 'Services/GeneralLedger', 'Services/GeneralLedger/GL_INTERFACE',
                 'Inbound/Master Scheduling and Oracle Supply Chain Planning']:
    ae('<GETCOMPONENT><sid>%s</sid><component location="%s"/></GETCOMPONENT>' % (sid, location))
for location in ['Services/GeneralLedger/GL_INTERFACE', 'Services/submit_request/submit_request',
                 'Inbound/Master Scheduling and Oracle Supply Chain Planning/MRP_RECOMMENDATIONS']:
    ae('<GETSCHEMA><sid>%s</sid><component location="%s"/></GETSCHEMA>' % (sid, location))
ae('<RELEASETARGET><sid>%s</sid></RELEASETARGET>' % sid)
